package com.zoho.livechat.android.utils

object ManifestPermissionUtil {
    /** Records a permission that the user has blocked. */
    fun addBlockPermission(permission: String) {
        val prefs = MobilistenUtil.applicationContext.getSharedPreferences("zsiq_permissions", 0)
        prefs.edit().putStringSet("blocked", prefs.getStringSet("blocked", setOf())!! + permission).apply()
    }
}
