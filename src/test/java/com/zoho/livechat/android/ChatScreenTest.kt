package com.zoho.livechat.android

import android.Manifest.permission.CAMERA
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper.getMainLooper
import android.provider.MediaStore.EXTRA_OUTPUT
import android.view.ViewGroup
import android.widget.*
import chatserver.ChatServer
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.result.entities.*
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.messages.ui.fragments.*
import com.zoho.livechat.android.ui.ChatActivity
import com.zoho.livechat.android.utils.LiveChatUtil
import java.io.File
import kotlin.jvm.internal.Ref
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    private fun start(chat: SalesIQChat = SalesIQChat("c")): ChatFragment {
        LiveChatUtil.saveChat(chat)
        val activity = Robolectric.buildActivity(ChatActivity::class.java, Intent().putExtra("convID", chat.convID)).setup().get()
        return activity.supportFragmentManager.fragments[0] as ChatFragment
    }

    private fun idleUntil(done: () -> Boolean = { true }) {
        repeat(500) {
            shadowOf(getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    private fun png(file: File, width: Int) = file.apply {
        outputStream().use { Bitmap.createBitmap(width, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, it) }
    }

    private val ChatFragment.messages get() = requireView().findViewById<ViewGroup>(R.id.zsiq_scroll)!!.getChildAt(0) as ViewGroup

    /** Sends [requestCode] and answers what it starts as the user would, after [fill]. */
    private fun ChatFragment.answer(requestCode: Int, data: Intent? = null, fill: (Intent) -> Unit = {}) {
        onActivityResult(requestCode, 0, null)
        val started = shadowOf(requireActivity()).nextStartedActivityForResult.intent
        fill(started)
        shadowOf(requireActivity()).receiveResult(started, -1, data)
    }

    @Test
    fun pickedFilesAreShownAndALongPressOpensTheEditReplyBar() = with(start()) {
        repeat(4) { answer(301, Intent().setData(Uri.fromFile(png(File(requireContext().filesDir, "p"), 400)))) }
        idleUntil()
        assertNotNull((messages.getChildAt(0) as ImageView).drawable)
        messages.getChildAt(3).performLongClick()
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        val bar = requireView().findViewById<ViewGroup>(R.id.zsiq_edit_reply)!!
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, bar.layoutParams.height)
        assertNotNull((bar.getChildAt(0) as ImageView).drawable)
        assertFalse((messages.parent as ViewGroup).canScrollVertically(1))
    }

    @Test
    fun cameraIsBlockedWhenDeniedAndItsCapturesAreShown() = with(start()) {
        val cache = requireContext().cacheDir
        fun Intent.output() = File(cache, getParcelableExtra<Uri>(EXTRA_OUTPUT)!!.lastPathSegment!!)
        fun saved(type: String) = cache.listFiles()!!.single { "_" in it.name && it.name.endsWith(type) }
        onActivityResult(302, 0, null)
        assertEquals(setOf(CAMERA), requireContext().getSharedPreferences("zsiq_permissions", 0).getStringSet("blocked", null))
        shadowOf(requireActivity().application).grantPermissions(CAMERA)
        answer(302) { png(it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.output(), 2560) }
        idleUntil { messages.childCount == 1 }
        assertEquals(1280, BitmapFactory.decodeFile(saved(".jpg").path).width)
        // A video above 51,200,000 bytes is compressed.
        answer(302) { (it.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent).output().writeBytes(ByteArray(51_200_001)) }
        idleUntil { messages.childCount == 2 }
        assertEquals("Video compression is in progress, Please wait ...", ShadowToast.getTextOfLatestToast())
        assertEquals(51_200_001, saved(".mp4").length())
    }

    @Test
    fun queueTimerShowsTheWaitLeft() {
        val chat = SalesIQChat("q", System.currentTimeMillis(), 3, 20)
        with(start(chat)) {
            val wait = requireView().findViewById<TextView>(R.id.zsiq_queue_time)!!
            assertEquals("01:00" to true, wait.text.toString() to (queueFinishTimer != null))
            chat.queuePosition = 1
            ChatFragmentQueueFinishTimerTask(Ref.ObjectRef(), this).run()
            idleUntil()
            assertEquals("00:20", wait.text.toString())
        }
    }

    @Test
    fun reopenGivesTheCallbackTheChatOrTheServersError() {
        val server = ChatServer("ended")
        LiveChatUtil.serverUrl = server.url
        val results = ArrayList<SalesIQResult<SalesIQChat>>()
        for (convID in listOf("ended", "unknown")) {
            ConversationsHelper.setStartChatCallback(convID) { results += it }
            start(SalesIQChat(convID)).reopenChat()
            idleUntil { results.size == 2 || convID == "ended" && results.size == 1 }
        }
        assertSame(LiveChatUtil.getChatWithAnyId("ended"), results[0].data)
        assertEquals(SalesIQError.DynamicError(404, "No ended conversation unknown"), results[1].error)
        server.stop()
    }
}
