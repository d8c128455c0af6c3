/*
 * Keeps start-chat callbacks keyed by conversation id. Invoking an id that has no callback
 * registered does nothing and returns null.
 */
package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult

object ConversationsHelper {
    val startChatCallbacks = HashMap<String, (SalesIQResult<SalesIQChat>) -> Unit>()

    fun invokeStartChatCallback(convID: String, result: SalesIQResult<SalesIQChat>) = startChatCallbacks[convID]?.invoke(result)
}
