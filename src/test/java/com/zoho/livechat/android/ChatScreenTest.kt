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
        LiveChatUtil.chats[chat.convID] = chat
        val intent = Intent().putExtra("convID", chat.convID)
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get().supportFragmentManager.fragments[0] as ChatFragment
    }

    private fun idleUntil(done: () -> Boolean) {
        repeat(500) {
            shadowOf(getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    private fun png(file: File, side: Int) = file.apply {
        outputStream().use { Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, it) }
    }

    private fun <T : android.view.View> ChatFragment.find(id: Int) = requireView().findViewById<T>(id)!!

    // Answers what the request code starts as the user would, after fill; gives the messages.
    private fun ChatFragment.answer(requestCode: Int, data: Intent? = null, fill: (Intent) -> Unit = {}): ViewGroup {
        onActivityResult(requestCode, 0, null)
        val started = shadowOf(requireActivity()).nextStartedActivityForResult.intent
        fill(started)
        shadowOf(requireActivity()).receiveResult(started, -1, data)
        return find<ViewGroup>(R.id.zsiq_scroll).getChildAt(0) as ViewGroup
    }

    @Test
    fun pickedFilesAreShownAndALongPressOpensTheEditReplyBar() = with(start()) {
        val picked = Intent().setData(Uri.fromFile(png(File(requireContext().filesDir, "p"), 200)))
        repeat(3) { answer(301, picked) }
        answer(301, picked).getChildAt(3).performLongClick()
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        val bar = find<ViewGroup>(R.id.zsiq_edit_reply)
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, bar.layoutParams.height)
        assertNotNull((bar.getChildAt(0) as ImageView).drawable)
        assertFalse(find<ViewGroup>(R.id.zsiq_scroll).canScrollVertically(1))
    }

    @Test
    fun cameraIsBlockedWhenDeniedAndItsCapturesAreShown() = with(start()) {
        val cache = requireContext().cacheDir
        fun Intent.output() = File(cache, getParcelableExtra<Uri>(EXTRA_OUTPUT)!!.lastPathSegment!!)
        onActivityResult(302, 0, null)
        assertEquals(setOf(CAMERA), requireContext().getSharedPreferences("zsiq_permissions", 0).getStringSet("blocked", null))
        shadowOf(requireActivity().application).grantPermissions(CAMERA)
        val messages = answer(302) { png(it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.output(), 2560) }
        idleUntil { messages.childCount == 1 }
        assertEquals(1280, BitmapFactory.decodeFile(cache.listFiles()!!.single { "_" in it.name && it.name.endsWith("jpg") }.path).width)
        answer(302) { (it.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent).output().writeBytes(ByteArray(51_200_001)) }
        idleUntil { messages.childCount == 2 }
        assertEquals("Video compression is in progress, Please wait ...", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun queueTimerShowsTheWaitLeft() {
        val chat = SalesIQChat("q", System.currentTimeMillis(), 3, 20)
        with(start(chat)) {
            assertEquals("01:00" to true, find<TextView>(R.id.zsiq_queue_time).text.toString() to (queueFinishTimer != null))
            chat.queuePosition = 1
            ChatFragmentQueueFinishTimerTask(Ref.ObjectRef(), this).run()
            idleUntil { true }
            assertEquals("00:20", find<TextView>(R.id.zsiq_queue_time).text.toString())
        }
    }

    @Test
    fun reopenGivesTheCallbackTheChatOrTheServersError() {
        val server = ChatServer("ended")
        LiveChatUtil.serverUrl = server.url
        val results = ArrayList<SalesIQResult<SalesIQChat>>()
        for ((count, convID) in listOf("ended", "unknown").withIndex()) {
            ConversationsHelper.startChatCallbacks[convID] = { results += it }
            start(SalesIQChat(convID)).reopenChat()
            idleUntil { results.size > count }
        }
        assertSame(LiveChatUtil.chats["ended"], results[0].getOrNull())
        assertEquals(SalesIQError.DynamicError(404, "No ended conversation unknown"), results[1].exceptionOrNull())
        server.stop()
    }
}
