/*
 * Runs one chat's screen. It shows a queue countdown built from the chat's stored queue data and
 * sends a POST that reopens the chat. It also captures a photo or video into the cache through a
 * chooser. Each captured or picked item is added as an image row that slides open an edit-reply
 * bar on long press. The chat is looked up again by the "convID" argument every time it is read.
 * onMediaCaptured relies on the capture files and mediaUri that takePhotoOrRecordVideo prepared.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.zoho.livechat.android.R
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
import stubs.VideoTranscoder

class ChatFragment : Fragment(R.layout.zsiq_fragment_chat) {
    /**
     * Gives null when no chat is stored under the argument's id.
     */
    val salesIQChat get() = LiveChatUtil.getChatWithAnyId(arguments?.getString("convID"))
    var queueFinishTimer: Timer? = null
    /**
     * A mutable box is used so that the capture task sees the URI written later by
     * takePhotoOrRecordVideo.
     */
    private val mediaUri = Ref.ObjectRef<Uri?>()
    /**
     * Registration must happen before the fragment is created, which this field initializer
     * ensures. The result is handled in lifecycleScope so that the handling can suspend, and it
     * stops when the fragment is destroyed.
     */
    private val capture = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        lifecycleScope.launch { it.handleTakePictureResult(this@ChatFragment) }
    }
    private val scroll get() = requireView().findViewById<ViewGroup>(R.id.zsiq_scroll)!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The wait in seconds is position × queueEndTime. For example, 3 × 20 = 60.
        salesIQChat?.run { handleQueueTimer(queueStartTime, queuePosition * queueEndTime) }
    }

    /**
     * Only the request code is passed on; resultCode and data are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = ChatFragmentOnActivityResultAction(requestCode, this).run()

    fun handleQueueTimer(startTime: Long, waitSeconds: Int) {
        // Gives the milliseconds left. With a start 58 000 ms ago and a 60-second wait, about 2
        // 000 remain.
        val left = startTime + waitSeconds * 1000L - System.currentTimeMillis()
        // Rounds up to whole seconds and shows an overdue wait as 0. For example, 1 500 ms gives 2
        // and −300 ms gives 0.
        val seconds = (left.coerceAtLeast(0) + 999) / 1000
        // Minutes are not capped at 59, so 3 600 seconds shows as "60:00".
        requireView().findViewById<TextView>(R.id.zsiq_queue_time)!!.text = "%02d:%02d".format(seconds / 60, seconds % 60)
        // Timer runs the task on its own thread once the remaining time has passed; no timer is
        // set when nothing remains.
        if (left > 0) queueFinishTimer = Timer().apply { schedule(ChatFragmentQueueFinishTimerTask(Ref.ObjectRef(), this@ChatFragment), left) }
    }

    /**
     * A null serverUrl makes the URL "null/reopen/…", which throws inside the coroutine. A null id
     * is sent as the text "null".
     */
    fun reopenChat() = lifecycleScope.launch {
        val connection = URL("${LiveChatUtil.serverUrl}/reopen/${salesIQChat?.convID}").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        // The request goes out when the code is read, so this runs on IO; Android forbids network
        // calls on the main thread.
        val code = withContext(Dispatchers.IO) { connection.responseCode }
        // Only 200 counts as success. The status message was already read together with the code.
        if (code == 200) ChatFragmentReopenOnSuccess(this@ChatFragment).run() else ChatFragmentReopenOnError(this@ChatFragment, code, connection.responseMessage).run()
    }

    /**
     * The names are fixed, so each capture overwrites the previous one.
     */
    private fun capturedFile(type: String) = File(requireContext().cacheDir, "capture.$type")

    fun takePhotoOrRecordVideo() {
        // Intents are built in the order photo, then video.
        val (photo, video) = listOf(MediaStore.ACTION_IMAGE_CAPTURE to "jpg", MediaStore.ACTION_VIDEO_CAPTURE to "mp4").map { (action, type) ->
            // Emptied, to tell which one gets written; the video's URI, set last, is compressVideo's.
            mediaUri.element = FileProvider.getUriForFile(requireContext(), "com.zoho.livechat.android.fileprovider", capturedFile(type).apply { writeBytes(byteArrayOf()) })
            Intent(action).putExtra(MediaStore.EXTRA_OUTPUT, mediaUri.element)
        }
        // The chooser offers the photo intent, with the video intent added as an initial choice.
        // Its result reaches the capture callback.
        capture.launch(Intent.createChooser(photo, null).putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(video)))
    }

    suspend fun onMediaCaptured() {
        // The image counts only if the camera wrote bytes into the emptied file.
        val image = capturedFile("jpg").takeIf { it.length() > 0 }
        // The video file is chosen whenever there is no image, even if it is empty, so the !!
        // below never throws.
        val video = capturedFile("mp4").takeIf { image == null }
        val file = Ref.ObjectRef<File?>()
        // The task gets the file's name, a start time, empty boxes for a result file and a number,
        // both candidate files, and the shared URI box.
        ChatFragmentMediaCaptureTask((image ?: video)!!.name, System.currentTimeMillis(), image, file, Ref.LongRef(), video, this, mediaUri).run()
        // Nothing is shown if the task left the box empty.
        file.element?.let { showMessage(Uri.fromFile(it)) }
    }

    /**
     * Failures come back as a failed Result instead of being thrown.
     */
    fun compressVideo(context: Context, uri: Uri, output: File) = runCatching { VideoTranscoder.transcode(context, uri, output) }

    fun showMessage(uri: Uri) {
        val message = Message(uri)
        val row = ImageView(context)
        // The row's image is decoded straight from the message's URI.
        loadImageIfAvailable(message, ChatViewHolder(row))
        row.setOnLongClickListener {
            val bar = requireView().findViewById<ConstraintLayout>(R.id.zsiq_edit_reply)!!
            // A zero spec means UNSPECIFIED, so the bar reports its natural height.
            bar.measure(0, 0)
            ValueAnimator.ofInt(0, bar.measuredHeight).apply {
                addUpdateListener {
                    // Each animation frame sets the height, and requestLayout applies it.
                    bar.layoutParams.height = it.animatedValue as Int
                    bar.requestLayout()
                }
                val holder = ChatViewHolder(bar.getChildAt(0) as ImageView)
                // The listener is told whether the list was already at the bottom, because
                // canScrollVertically(1) is false there.
                addListener(ChatFragmentEditReplyAnimatorListener(bar, !scroll.canScrollVertically(1), this@ChatFragment, message, holder))
            }.start()
            // Returning true consumes the long press.
            true
        }
        (scroll.getChildAt(0) as ViewGroup).addView(row)
        scrollToBottom()
    }

    // Posted, to run after the layout; ScrollView clamps the scroll.
    fun scrollToBottom() = scroll.post { scroll.scrollTo(0, Int.MAX_VALUE) }

    companion object {
        /**
         * The stream is closed after decoding. decodeStream gives null for data it cannot decode,
         * such as a video, and then the view is left as it was.
         */
        fun loadImageIfAvailable(message: Message, holder: ChatViewHolder) = holder.imageView.run {
            context.contentResolver.openInputStream(message.uri)!!.use(BitmapFactory::decodeStream)?.let(::setImageBitmap)
        }
    }
}
