/*
 * Turns a request code into its follow-up action. Code 301 opens the system chooser for any
 * openable file. Code 302 starts camera capture when the CAMERA permission is granted, and
 * otherwise may mark that permission as blocked. Any other code does nothing.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.zoho.livechat.android.utils.ManifestPermissionUtil
import com.zoho.salesiqembed.ktx.isNotNull

internal class ChatFragmentOnActivityResultAction(private val requestCode: Int, private val fragment: ChatFragment) {
    fun run() {
        // 301: pick a file to upload, 302: capture media with the camera
        if (requestCode == 301) {
            if (fragment.activity.isNotNull()) {
                val target = Intent(Intent.ACTION_GET_CONTENT)
                target.type = "*/*"
                target.addCategory(Intent.CATEGORY_OPENABLE)
                try {
                    // Because the host activity launches the chooser, its result goes to the
                    // activity with request code 0, not to this fragment.
                    fragment.activity?.startActivityForResult(Intent.createChooser(target, "Select a File to Upload"), 0)
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(fragment.activity, "Please install a File Manager.", Toast.LENGTH_SHORT).show()
                }
            }
        } else if (requestCode == 302) {
            // A detached fragment counts as PERMISSION_DENIED, so it takes the blocked-permission
            // path instead of calling requireActivity.
            val camPerm =
                if (fragment.activity.isNotNull()) {
                    ActivityCompat.checkSelfPermission(fragment.requireActivity(), Manifest.permission.CAMERA)
                } else {
                    PackageManager.PERMISSION_DENIED
                }
            if (camPerm == PackageManager.PERMISSION_GRANTED) {
                fragment.takePhotoOrRecordVideo()
            } else {
                // On Android, shouldShowRequestPermissionRationale returns false when the user has
                // chosen not to be asked again. In that case the permission is recorded as
                // blocked.
                if (!fragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    ManifestPermissionUtil.addBlockPermission(Manifest.permission.CAMERA)
                }
            }
        }
    }
}
