// Stand-in for the video transcoder that ChatFragment.compressVideo hands to: no served package
// transcodes video here, so it writes the video to the output as it is.
package transcoder

import android.content.Context
import android.net.Uri
import java.io.File

object VideoTranscoder {
    fun transcode(context: Context, input: Uri, output: File) = output.apply {
        context.contentResolver.openInputStream(input)!!.use { source -> outputStream().use { source.copyTo(it) } }
    }
}
