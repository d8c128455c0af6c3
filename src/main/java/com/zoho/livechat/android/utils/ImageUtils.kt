package com.zoho.livechat.android.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

object ImageUtils {
    fun getFileName(name: String?, time: Long) = name?.let { "${time}_$it" }

    /** Saves the image as [name] beside [file], its longer side scaled down to 1280 at most; null if unreadable. */
    fun checkImageDimension(file: File, name: String?): File? {
        val image = BitmapFactory.decodeFile(file.path) ?: return null
        val scale = minOf(1f, 1280f / maxOf(image.width, image.height))
        val scaled = Bitmap.createScaledBitmap(image, (image.width * scale).toInt(), (image.height * scale).toInt(), true)
        return File(file.parent, name!!).apply { outputStream().use { scaled.compress(Bitmap.CompressFormat.JPEG, 90, it) } }
    }
}
