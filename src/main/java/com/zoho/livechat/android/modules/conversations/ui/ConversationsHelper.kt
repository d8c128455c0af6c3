package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult

object ConversationsHelper {
    private val startChatCallbacks = HashMap<String, (SalesIQResult<SalesIQChat>) -> Unit>()

    fun setStartChatCallback(convID: String, callback: (SalesIQResult<SalesIQChat>) -> Unit) = startChatCallbacks.put(convID, callback)

    fun invokeStartChatCallback(convID: String, result: SalesIQResult<SalesIQChat>) = startChatCallbacks[convID]?.invoke(result)
}
