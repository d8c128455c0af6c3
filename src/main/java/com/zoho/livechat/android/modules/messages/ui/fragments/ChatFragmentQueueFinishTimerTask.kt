/*
 * TimerTask that fires on the timer's thread. It copies the fragment's current context into the
 * shared Ref. If the fragment is attached and has a chat, it starts handleQueueTimer using the
 * chat's queue start time and a value derived from position times end time.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.Context
import androidx.lifecycle.lifecycleScope
import com.zoho.livechat.android.utils.LiveChatUtil
import java.util.TimerTask
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

class ChatFragmentQueueFinishTimerTask(
    private val context: Ref.ObjectRef<Context?>,
    private val fragment: ChatFragment
) : TimerTask() {
    override fun run() {
        context.element = fragment.context
        if (context.element != null && fragment.salesIQChat != null) {
            // lifecycleScope runs this on the main dispatcher and cancels it when the fragment's
            // lifecycle is destroyed.
            fragment.lifecycleScope.launch {
                fragment.handleQueueTimer(
                    fragment.salesIQChat!!.queueStartTime,
                    LiveChatUtil.getInteger(fragment.salesIQChat!!.queuePosition * fragment.salesIQChat!!.queueEndTime)
                        .toInt()
                )
            }
            // The timer reference is cleared at once, before the launched coroutine has
            // necessarily run.
            fragment.queueFinishTimer = null
        } else {
            LiveChatUtil.log("Fragment context or salesIQChat is null, cannot start queue finish timer")
        }
    }
}
