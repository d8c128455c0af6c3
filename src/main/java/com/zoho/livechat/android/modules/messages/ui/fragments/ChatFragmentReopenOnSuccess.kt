/*
 * Reports a successful chat reopen by looking up the stored chat for the current conversation ID
 * and passing it to that conversation's start-chat callback.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ChatFragmentReopenOnSuccess(private val fragment: ChatFragment) {
    suspend fun run() {
        // The lookup runs on the IO dispatcher so it stays off the calling thread.
        val chat = withContext(Dispatchers.IO) {
            LiveChatUtil.getChatWithAnyId(fragment.salesIQChat?.convID)
        }
        // If no chat is found, no callback fires at all, neither success nor failure.
        if (chat != null) {
            val convID = fragment.salesIQChat?.convID!!
            ConversationsHelper.invokeStartChatCallback(convID, SalesIQResult.success(chat))
        }
    }
}
