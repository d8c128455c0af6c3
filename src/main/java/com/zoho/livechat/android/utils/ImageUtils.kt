package com.zoho.livechat.android.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

object ImageUtils {
    private const val MAX_SIDE = 1280

    fun getFileName(name: String?, time: Long): String? = name?.let { "${time}_$it" }

    /** Saves the image under [name] beside [file], scaled down when its longer side is above MAX_SIDE; null when it can't be read. */
    fun checkImageDimension(file: File, name: String?): File? {
        var bitmap = BitmapFactory.decodeFile(file.path) ?: return null
        val scale = MAX_SIDE.toFloat() / maxOf(bitmap.width, bitmap.height)
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
        }
        return File(file.parent, name ?: return null).also { out -> out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) } }
    }
}
