package com.zoho.livechat.android.utils

import android.content.Context
import android.widget.Toast

object MobilistenUtil {
    /** Set by the chat screen when it starts. */
    lateinit var applicationContext: Context

    fun showToast(text: String) = Toast.makeText(applicationContext, text, Toast.LENGTH_SHORT).show()
}
