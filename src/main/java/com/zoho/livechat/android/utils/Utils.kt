/*
 * Provides shared singletons. LiveChatUtil keeps the server URL and an in-memory map of chats that
 * ChatFragment reads by id. MobilistenUtil holds the application context, which ChatActivity sets;
 * the toasts and preferences here need it set first, or the lateinit read throws. ImageUtils
 * builds file names and downsizes images to a 1280-pixel longest side.
 */
package com.zoho.livechat.android.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.widget.Toast
import com.zoho.livechat.android.models.SalesIQChat
import java.io.File

object LiveChatUtil {
    var serverUrl: String? = null

    val chats = HashMap<String?, SalesIQChat>()

    fun getChatWithAnyId(id: String?) = chats[id]

    /**
     * Parses the value's text. For example, "12.9" gives 12, while null and "abc" give 0.
     */
    fun getInteger(value: Any?) = value.toString().toBigDecimalOrNull()?.toLong() ?: 0L

    fun log(message: String) = Log.d("LiveChat", message)
}

object MobilistenUtil {
    lateinit var applicationContext: Context

    fun showToast(text: String) = Toast.makeText(applicationContext, text, Toast.LENGTH_SHORT).show()
}

object ManifestPermissionUtil {
    /**
     * Writes true under the permission name to private preferences (mode 0). apply saves in the
     * background.
     */
    fun addBlockPermission(permission: String) =
        MobilistenUtil.applicationContext.getSharedPreferences("zsiq_blocked_permissions", 0).edit().putBoolean(permission, true).apply()
}

object ImageUtils {
    /**
     * A null name gives null. For example, "a.jpg" at time 5 gives "5_a.jpg".
     */
    fun getFileName(name: String?, time: Long) = name?.let { "${time}_$it" }

    fun checkImageDimension(file: File, name: String?): File? {
        // Gives null when the file does not decode as an image.
        val image = BitmapFactory.decodeFile(file.path) ?: return null
        // Never upscales. For example, 2560×2560 gets 0.5, giving 1280×1280, while 800×600 keeps
        // 1.
        val scale = minOf(1f, 1280f / maxOf(image.width, image.height))
        val scaled = Bitmap.createScaledBitmap(image, (image.width * scale).toInt(), (image.height * scale).toInt(), true)
        // Writes a JPEG at quality 90 next to the source, so a matching name replaces it. A null
        // name throws.
        return File(file.parent, name!!).apply { outputStream().use { scaled.compress(Bitmap.CompressFormat.JPEG, 90, it) } }
    }
}
