/*
 * Decides which file and byte size to use for a captured photo or video. Results are written into
 * the caller's shared Ref holders instead of being returned. An image goes through
 * ImageUtils.checkImageDimension under a new name. A video above the size limit is compressed only
 * when the resource flag allows it, and any other video is renamed in place.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.net.Uri
import com.zoho.livechat.android.R
import com.zoho.livechat.android.utils.ImageUtils
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.salesiqembed.ktx.rename
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * The file, size and mediaUri holders belong to the caller, who reads file.element and
 * size.element after run completes.
 */
internal class ChatFragmentMediaCaptureTask(
    private val fileName: String,
    private val messageTime: Long,
    private val imageFile: File?,
    private val file: Ref.ObjectRef<File?>,
    private val size: Ref.LongRef,
    private val videoFile: File?,
    private val fragment: ChatFragment,
    private val mediaUri: Ref.ObjectRef<Uri?>
) {
    suspend fun run() {
        val newFileName = ImageUtils.getFileName(fileName, messageTime)
        if (imageFile != null) {
            // If checkImageDimension returns null, file becomes null and size falls to 0.
            file.element = ImageUtils.checkImageDimension(imageFile, newFileName)
            size.element = file.element?.length() ?: 0L
        } else {
            // When videoFile is null, size becomes 0, neither branch below runs, and file keeps
            // whatever the caller put in it.
            size.element = videoFile?.length() ?: 0L
            // Large videos are compressed only when enabled in resources; otherwise the file is just renamed
            if (size.element > 51200000 && fragment.context?.resources?.getBoolean(R.bool.zsiq_mobilisten_allow_video_compressing) == true) {
                MobilistenUtil.showToast("Video compression is in progress, Please wait ...")
                // Both mediaUri.element and videoFile must be non-null here or this line throws.
                // If compression fails, getOrNull gives null, so file becomes null and size 0.
                file.element = fragment.compressVideo(fragment.requireContext(), mediaUri.element!!, File(videoFile!!.parent, newFileName)).getOrNull()
                size.element = file.element?.length() ?: 0L
            } else if (videoFile != null) {
                // Throws if newFileName is null. If the rename fails, file keeps its prior value.
                if (videoFile.rename(newFileName!!)) {
                    file.element = File(videoFile.parent, newFileName)
                }
            }
        }
    }
}
