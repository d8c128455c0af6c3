/*
 * When the edit-or-reply panel's animation ends, the panel goes back to wrap-content height, the
 * message's image loads into the holder, and the chat scrolls to the bottom only if the user was
 * already there.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.animation.Animator
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.ui.ChatViewHolder

/**
 * The constructor takes the state that existed when the animation started, so the scroll decision
 * ignores any scrolling done while the animation ran.
 */
class ChatFragmentEditReplyAnimatorListener(
    private val layoutEditOrReply: ConstraintLayout,
    private val wasUserAtBottom: Boolean,
    private val fragment: ChatFragment,
    private val message: Message,
    private val holder: ChatViewHolder
) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {}

    override fun onAnimationEnd(animator: Animator) {
        // Setting the height only changes the params object, so requestLayout is needed before the
        // panel is measured again.
        layoutEditOrReply.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutEditOrReply.requestLayout()
        ChatFragment.loadImageIfAvailable(message, holder)
        if (wasUserAtBottom) {
            fragment.scrollToBottom()
        }
    }

    override fun onAnimationCancel(animator: Animator) {}

    override fun onAnimationRepeat(animator: Animator) {}
}
