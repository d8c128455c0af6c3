package com.zoho.livechat.android.utils

import android.content.Context

object ManifestPermissionUtil {
    /** Records a permission the user has blocked, so it is not asked for again. */
    fun addBlockPermission(permission: String) {
        val prefs = MobilistenUtil.applicationContext.getSharedPreferences("zsiq_permissions", Context.MODE_PRIVATE)
        prefs.edit().putStringSet("blocked", prefs.getStringSet("blocked", emptySet())!! + permission).apply()
    }
}
