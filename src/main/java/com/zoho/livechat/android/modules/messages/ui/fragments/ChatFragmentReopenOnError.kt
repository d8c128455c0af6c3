/*
 * Reports a failed chat reopen to the start-chat callback registered for the current conversation,
 * wrapping the code and message in a dynamic error.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper

internal class ChatFragmentReopenOnError(private val fragment: ChatFragment, private val errorCode: Int, private val errorMessage: String) {
    suspend fun run() {
        // This throws if salesIQChat or its convID is null, and then no callback is invoked.
        val convID = fragment.salesIQChat?.convID!!
        ConversationsHelper.invokeStartChatCallback(convID, SalesIQResult.failure(SalesIQError.DynamicError(errorCode,errorMessage)))
    }
}
