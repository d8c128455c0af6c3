package com.zoho.livechat.android.utils

import android.util.Log
import com.zoho.livechat.android.models.SalesIQChat

object LiveChatUtil {
    /** The chat server's address, a setting of the host app. */
    var serverUrl: String? = null
    private val chats = HashMap<String?, SalesIQChat>()

    fun saveChat(chat: SalesIQChat) = chats.put(chat.convID, chat)

    fun getChatWithAnyId(id: String?) = chats[id]

    /** A number or numeric text as a whole number, else 0. */
    fun getInteger(value: Any?) = value.toString().toBigDecimalOrNull()?.toLong() ?: 0L

    fun log(message: String) = Log.d("LiveChat", message)
}
