package com.zoho.livechat.android.utils

import android.util.Log
import com.zoho.livechat.android.models.SalesIQChat

object LiveChatUtil {
    /** The chat server's address, set by the host app; the library names no server of its own. */
    var serverUrl: String? = null

    private val chats = HashMap<String?, SalesIQChat>()

    fun saveChat(chat: SalesIQChat) {
        chats[chat.convID] = chat
    }

    fun getChatWithAnyId(id: String?): SalesIQChat? = chats[id]

    /** A number or numeric text as a whole number; 0 when it is neither. */
    fun getInteger(value: Any?): Long = value?.toString()?.toBigDecimalOrNull()?.toLong() ?: 0L

    fun log(message: String) {
        Log.d("LiveChat", message)
    }
}
