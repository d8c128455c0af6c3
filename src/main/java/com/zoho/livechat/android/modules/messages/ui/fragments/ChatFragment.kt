package com.zoho.livechat.android.modules.messages.ui.fragments

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.ui.ChatViewHolder
import com.zoho.livechat.android.utils.LiveChatUtil
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Timer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import transcoder.VideoTranscoder

/** The chat screen of [salesIQChat]: its messages, its wait in the queue and the edit/reply bar. */
class ChatFragment : Fragment(R.layout.zsiq_fragment_chat) {
    var salesIQChat: SalesIQChat? = null
    var queueFinishTimer: Timer? = null
    private var imageFile: File? = null
    private var videoFile: File? = null
    private val mediaUri = Ref.ObjectRef<Uri?>()
    private val capture = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        lifecycleScope.launch { it.handleTakePictureResult(this@ChatFragment) }
    }
    private val scroll get() = requireView().findViewById<ScrollView>(R.id.zsiq_scroll)!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        salesIQChat = LiveChatUtil.getChatWithAnyId(arguments?.getString("convID"))
        salesIQChat?.let { handleQueueTimer(it.queueStartTime, it.queuePosition * it.queueEndTime) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ChatFragmentOnActivityResultAction(requestCode, this).run()
    }

    /** Shows the wait left as mm:ss and schedules the queue task for when it ends. */
    fun handleQueueTimer(startTime: Long, waitSeconds: Int) {
        val left = startTime + waitSeconds * 1000L - System.currentTimeMillis()
        val seconds = (left.coerceAtLeast(0) + 999) / 1000
        requireView().findViewById<TextView>(R.id.zsiq_queue_time)!!.text = "%02d:%02d".format(seconds / 60, seconds % 60)
        if (left > 0) {
            queueFinishTimer = Timer().apply { schedule(ChatFragmentQueueFinishTimerTask(Ref.ObjectRef(), this@ChatFragment), left) }
        }
    }

    /** Asks the chat server to reopen this conversation; its start-chat callback gets the answer. */
    fun reopenChat() {
        lifecycleScope.launch {
            val (code, message) = withContext(Dispatchers.IO) {
                val connection = URL("${LiveChatUtil.serverUrl}/conversations/${salesIQChat?.convID}/reopen").openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.responseCode to (connection.errorStream ?: connection.inputStream).reader().use { it.readText() }
            }
            if (code == HttpURLConnection.HTTP_OK) ChatFragmentReopenOnSuccess(this@ChatFragment).run() else ChatFragmentReopenOnError(this@ChatFragment, code, message).run()
        }
    }

    /** Lets the camera app write a photo or a video into new files of the cache. */
    fun takePhotoOrRecordVideo() {
        val context = requireContext()
        fun output(action: String, file: File): Intent {
            mediaUri.element = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
            return Intent(action).putExtra(MediaStore.EXTRA_OUTPUT, mediaUri.element)
        }
        imageFile = File.createTempFile("IMG_", ".jpg", context.cacheDir)
        videoFile = File.createTempFile("VID_", ".mp4", context.cacheDir)
        val photo = output(MediaStore.ACTION_IMAGE_CAPTURE, imageFile!!)
        // Last, so that mediaUri is the video's.
        val video = output(MediaStore.ACTION_VIDEO_CAPTURE, videoFile!!)
        capture.launch(Intent.createChooser(photo, null).putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(video)))
    }

    /** Shows the photo, or else the video, that the camera app wrote. */
    suspend fun onMediaCaptured() {
        val image = imageFile?.takeIf { it.length() > 0 }
        val video = videoFile?.takeIf { image == null }
        val file = Ref.ObjectRef<File?>()
        ChatFragmentMediaCaptureTask((image ?: video)!!.name, System.currentTimeMillis(), image, file, Ref.LongRef(), video, this, mediaUri).run()
        file.element?.let { showMessage(Uri.fromFile(it)) }
    }

    suspend fun compressVideo(context: Context, uri: Uri, output: File): Result<File> =
        withContext(Dispatchers.IO) { runCatching { VideoTranscoder.transcode(context, uri, output) } }

    /** Adds a message for the file at the bottom of the chat; a long press opens the edit/reply bar for it. */
    fun showMessage(uri: Uri) {
        val message = Message(uri)
        val row = ImageView(requireContext())
        loadImageIfAvailable(message, ChatViewHolder(row))
        row.setOnLongClickListener {
            val wasUserAtBottom = !scroll.canScrollVertically(1)
            val bar = requireView().findViewById<ConstraintLayout>(R.id.zsiq_edit_reply)!!
            bar.measure(0, 0)
            ValueAnimator.ofInt(0, bar.measuredHeight).apply {
                addUpdateListener {
                    bar.layoutParams.height = it.animatedValue as Int
                    bar.requestLayout()
                }
                addListener(ChatFragmentEditReplyAnimatorListener(bar, wasUserAtBottom, this@ChatFragment, message, ChatViewHolder(bar.getChildAt(0) as ImageView)))
                start()
            }
            true
        }
        (scroll.getChildAt(0) as LinearLayout).addView(row)
        scrollToBottom()
    }

    fun scrollToBottom() {
        // Posted, so that it runs after the pending layout has sized the list.
        scroll.post { scroll.scrollTo(0, scroll.getChildAt(0).height) }
    }

    companion object {
        /** Puts the message's image into the holder when its file is an image. */
        fun loadImageIfAvailable(message: Message, holder: ChatViewHolder) {
            holder.imageView.context.contentResolver.openInputStream(message.uri)?.use(BitmapFactory::decodeStream)?.let(holder.imageView::setImageBitmap)
        }
    }
}
