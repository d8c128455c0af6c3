package com.zoho.livechat.android

import android.Manifest.permission.CAMERA
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper.getMainLooper
import android.provider.MediaStore
import android.view.ViewGroup
import android.widget.*
import androidx.core.content.FileProvider
import chatserver.ChatServer
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.result.entities.*
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.messages.ui.fragments.*
import com.zoho.livechat.android.ui.ChatActivity
import com.zoho.livechat.android.utils.LiveChatUtil
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import kotlin.jvm.internal.Ref
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    private fun start(chat: SalesIQChat = SalesIQChat("c1")): ChatFragment {
        LiveChatUtil.saveChat(chat)
        // FileProvider keeps its roots in a static cache, and each test has a cache dir of its own.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<String, Any>())
        return Robolectric.buildActivity(ChatActivity::class.java, Intent().putExtra("convID", chat.convID)).setup().get()
            .supportFragmentManager.fragments[0] as ChatFragment
    }

    private fun idleUntil(done: () -> Boolean = { true }) {
        repeat(500) {
            shadowOf(getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    private fun png(width: Int) = ByteArrayOutputStream().also {
        Bitmap.createBitmap(width, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    private val ChatFragment.scroll get() = requireView().findViewById<ScrollView>(R.id.zsiq_scroll)!!

    private val ChatFragment.messages get() = scroll.getChildAt(0) as ViewGroup

    private fun ChatFragment.shown(index: Int) = (messages.getChildAt(index) as ImageView?)?.drawable

    private fun ChatFragment.chooser(requestCode: Int): Intent {
        onActivityResult(requestCode, RESULT_OK, null)
        return shadowOf(requireActivity()).nextStartedActivityForResult.intent
    }

    private fun ChatFragment.pickFile() {
        val picked = File(requireContext().filesDir, "picked.png").apply { writeBytes(png(400)) }
        shadowOf(requireActivity()).receiveResult(chooser(301), RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        idleUntil()
    }

    /** Answers the capture as the camera app would, with [bytes] in the photo's or the video's output. */
    private fun ChatFragment.capture(video: Boolean, bytes: ByteArray) {
        val chooser = chooser(302)
        val target = if (video) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent else chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
        getApplication().contentResolver.openOutputStream(target.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write(bytes) }
        shadowOf(requireActivity()).receiveResult(chooser, RESULT_OK, null)
    }

    @Test
    fun pickedFileIsShown() = with(start()) {
        pickFile()
        assertNotNull(shown(0))
    }

    @Test
    fun cameraCapturesWhenGrantedAndIsBlockedWhenDenied() = with(start()) {
        onActivityResult(302, RESULT_OK, null)
        assertEquals(setOf(CAMERA), getApplication().getSharedPreferences("zsiq_permissions", 0).getStringSet("blocked", null))
        shadowOf(getApplication()).grantPermissions(CAMERA)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, chooser(302).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
    }

    @Test
    fun capturedImageIsScaledAndLargeVideoCompressed() = with(start()) {
        shadowOf(getApplication()).grantPermissions(CAMERA)
        fun saved(kind: String) = requireContext().cacheDir.listFiles()!!.singleOrNull { "_$kind" in it.name }
        capture(false, png(2560))
        idleUntil { shown(0) != null }
        assertEquals(1280, BitmapFactory.decodeFile(saved("IMG")!!.path).width)
        capture(true, ByteArray(51_200_001))
        idleUntil { messages.childCount == 2 }
        assertEquals("Video compression is in progress, Please wait ...", ShadowToast.getTextOfLatestToast())
        assertEquals(51_200_001, saved("VID")!!.length())
    }

    @Test
    fun queueTimerShowsTheWaitLeft() {
        val chat = SalesIQChat("queued", System.currentTimeMillis(), 3, 20)
        with(start(chat)) {
            val time = requireView().findViewById<TextView>(R.id.zsiq_queue_time)!!
            assertEquals("01:00" to true, time.text.toString() to (queueFinishTimer != null))
            chat.queuePosition = 1
            ChatFragmentQueueFinishTimerTask(Ref.ObjectRef(), this).run()
            idleUntil()
            assertEquals("00:20", time.text.toString())
        }
    }

    @Test
    fun reopenGivesTheCallbackTheChatOrTheServersError() {
        val server = ChatServer("ended")
        LiveChatUtil.serverUrl = server.url
        val results = ArrayList<SalesIQResult<SalesIQChat>>()
        for ((count, convID) in listOf("ended", "unknown").withIndex()) {
            ConversationsHelper.setStartChatCallback(convID) { results += it }
            start(SalesIQChat(convID)).reopenChat()
            idleUntil { results.size > count }
        }
        server.stop()
        assertSame(LiveChatUtil.getChatWithAnyId("ended"), results[0].data)
        assertEquals(SalesIQError.DynamicError(404, "No ended conversation unknown"), results[1].error)
    }

    @Test
    fun longPressOpensTheEditReplyBar() = with(start()) {
        repeat(4) { pickFile() }
        messages.getChildAt(3).performLongClick()
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        val bar = requireView().findViewById<ViewGroup>(R.id.zsiq_edit_reply)!!
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, bar.layoutParams.height)
        assertNotNull((bar.getChildAt(0) as ImageView).drawable)
        assertFalse(scroll.canScrollVertically(1))
    }
}
