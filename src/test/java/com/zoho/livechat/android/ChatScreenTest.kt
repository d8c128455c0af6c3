/*
 * Runs the chat screen under Robolectric with a chat stored in LiveChatUtil before ChatActivity
 * starts. One test asks for the camera before it is granted, then feeds a photo, a large video and
 * a picked file, and long-presses the first row. The other test lets the queue timer fire again
 * and reopens the chat twice against the local ChatServer.
 */
package com.zoho.livechat.android

import android.Manifest.permission.CAMERA
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.ViewGroup
import android.widget.*
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.messages.ui.fragments.ChatFragment
import com.zoho.livechat.android.ui.ChatActivity
import com.zoho.livechat.android.utils.LiveChatUtil
import java.io.File
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.ChatServer

@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    // Its queue wait ends in two seconds.
    private val chat = SalesIQChat("ended", System.currentTimeMillis() - 58_000, 3, 20)
    /**
     * The chat must be stored first because onViewCreated reads it at setup.
     */
    private val fragment = LiveChatUtil.chats.put("ended", chat).let {
        Robolectric.buildActivity(ChatActivity::class.java, Intent().putExtra("convID", "ended")).setup().get().supportFragmentManager.fragments[0] as ChatFragment
    }

    /**
     * Work on Timer and IO threads does not run on the main looper, so this polls for up to about
     * five seconds. It returns quietly on timeout, and the assertion then fails.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(500) {
            shadowOf(getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    /**
     * Calls onActivityResult with the request code, lets fill write the capture file, and then
     * answers the activity it started with OK (−1).
     */
    private fun answer(requestCode: Int, data: Intent? = null, fill: () -> Unit = {}) = shadowOf(fragment.requireActivity()).run {
        fragment.onActivityResult(requestCode, 0, null)
        receiveResult(nextStartedActivityForResult.intent.also { fill() }, -1, data)
    }

    @Test
    fun filesAreShownAndALongPressOpensTheEditReplyBar() = with(fragment) {
        val scroll = requireView().findViewById<ViewGroup>(R.id.zsiq_scroll)!!
        val messages = scroll.getChildAt(0) as ViewGroup
        val photo = File(requireContext().cacheDir, "capture.jpg")
        // This happens before CAMERA is granted; the test expects CAMERA to be recorded as
        // blocked.
        onActivityResult(302, 0, null)
        val blocked = requireContext().getSharedPreferences("zsiq_blocked_permissions", 0).getBoolean(CAMERA, false)
        shadowOf(requireActivity().application).grantPermissions(CAMERA)
        // The expected 1280 width matches checkImageDimension's cap: 2560 × 0.5.
        answer(302) { photo.outputStream().use { Bitmap.createBitmap(2560, 2560, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, it) } }
        // The test expects this video to produce the toast about compression in progress.
        answer(302) { File(photo.parent, "capture.mp4").writeBytes(ByteArray(51_200_001)) }
        answer(301, Intent().setData(Uri.fromFile(photo)))
        messages.getChildAt(0).performLongClick()
        // Gives the bar's animation time to finish.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        val bar = requireView().findViewById<ViewGroup>(R.id.zsiq_edit_reply)!!
        val seen = listOf(blocked, ShadowToast.getTextOfLatestToast(), messages.childCount, bar.layoutParams.height, (bar.getChildAt(0) as ImageView).drawable.intrinsicWidth, scroll.canScrollVertically(1))
        assertEquals(listOf(true, "Video compression is in progress, Please wait ...", 3, ViewGroup.LayoutParams.WRAP_CONTENT, 1280, false), seen)
    }

    @Test
    fun queueTimerRunsAgainAndReopeningGivesTheCallbackTheChatThenTheServersError() {
        val wait = fragment.requireView().findViewById<TextView>(R.id.zsiq_queue_time)!!
        // When the two-second timer fires, the wait becomes 4 × 20 = 80 s from a start 58 s back,
        // so about 20 s remain.
        chat.queuePosition = 4
        idleUntil { wait.text == "00:20" }
        // The server answers 200 once for this id and then removes it, so the second reopen gets
        // 404.
        ChatServer.ended += "ended"
        LiveChatUtil.serverUrl = ChatServer.url
        val results = mutableListOf<Any?>(wait.text)
        // Records the chat on success or the error on failure.
        ConversationsHelper.startChatCallbacks["ended"] = { results += it.getOrNull() ?: it.exceptionOrNull() }
        for (count in 2..3) {
            fragment.reopenChat()
            idleUntil { results.size == count }
        }
        assertEquals(listOf("00:20", chat, SalesIQError.DynamicError(404, "Not Found")), results)
    }
}
