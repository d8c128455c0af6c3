package com.zoho.livechat.android

import android.Manifest.permission.CAMERA
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.ViewGroup
import android.widget.*
import stubs.ChatServer
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.result.entities.*
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.messages.ui.fragments.*
import com.zoho.livechat.android.ui.ChatActivity
import com.zoho.livechat.android.utils.LiveChatUtil
import java.io.File
import kotlin.jvm.internal.Ref
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    private val chat = SalesIQChat("ended", System.currentTimeMillis(), 3, 20)
    private val fragment = LiveChatUtil.chats.put("ended", chat).let {
        Robolectric.buildActivity(ChatActivity::class.java, Intent().putExtra("convID", "ended")).setup().get().supportFragmentManager.fragments[0] as ChatFragment
    }

    private fun idleUntil(done: () -> Boolean) {
        repeat(500) {
            shadowOf(getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    private fun answer(requestCode: Int, data: Intent? = null, fill: () -> Unit = {}) {
        fragment.onActivityResult(requestCode, 0, null)
        val started = shadowOf(fragment.requireActivity()).nextStartedActivityForResult.intent
        fill()
        shadowOf(fragment.requireActivity()).receiveResult(started, -1, data)
    }

    @Test
    fun filesAreShownAndALongPressOpensTheEditReplyBar() = with(fragment) {
        val scroll = requireView().findViewById<ViewGroup>(R.id.zsiq_scroll)!!
        val messages = scroll.getChildAt(0) as ViewGroup
        fun capture(type: String) = File(requireContext().cacheDir, "capture.$type")
        answer(301, Intent().setData(Uri.fromFile(capture("txt").apply { writeText("a file") })))
        onActivityResult(302, 0, null)
        assertEquals(setOf(CAMERA), requireContext().getSharedPreferences("zsiq_permissions", 0).getStringSet("blocked", null))
        shadowOf(requireActivity().application).grantPermissions(CAMERA)
        answer(302) { capture("jpg").outputStream().use { Bitmap.createBitmap(2560, 2560, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, it) } }
        answer(302) { capture("mp4").writeBytes(ByteArray(51_200_001)) }
        idleUntil { messages.childCount == 3 }
        assertEquals("Video compression is in progress, Please wait ...", ShadowToast.getTextOfLatestToast())
        messages.getChildAt(1).performLongClick()
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        val bar = requireView().findViewById<ViewGroup>(R.id.zsiq_edit_reply)!!
        val shown = listOf(bar.layoutParams.height, (bar.getChildAt(0) as ImageView).drawable.intrinsicWidth, scroll.canScrollVertically(1))
        assertEquals(listOf(ViewGroup.LayoutParams.WRAP_CONTENT, 1280, false), shown)
    }

    @Test
    fun queueTimerShowsTheWaitLeft() = with(fragment) {
        val wait = requireView().findViewById<TextView>(R.id.zsiq_queue_time)!!
        assertEquals("01:00" to true, wait.text.toString() to (queueFinishTimer != null))
        chat.queuePosition = 1
        ChatFragmentQueueFinishTimerTask(Ref.ObjectRef(), this).run()
        idleUntil { true }
        assertEquals("00:20", wait.text.toString())
    }

    @Test
    fun reopenGivesTheCallbackTheChatThenTheServersError() {
        val server = ChatServer("ended")
        LiveChatUtil.serverUrl = server.url
        val results = ArrayList<SalesIQResult<SalesIQChat>>()
        ConversationsHelper.startChatCallbacks["ended"] = { results += it }
        for (count in 1..2) {
            fragment.reopenChat()
            idleUntil { results.size == count }
        }
        server.stop()
        assertEquals(listOf(chat, SalesIQError.DynamicError(404, "No ended conversation ended")), listOf(results[0].getOrNull(), results[1].exceptionOrNull()))
    }
}
