// Stand-ins for the chat server (HTTP on a free loopback port) and for a video transcoder, which
// no served package offers here.
package stubs

import android.content.Context
import android.net.Uri
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

/** Reopens the ended conversations it holds; a reopened one is open, so reopening it again fails. */
object ChatServer {
    val ended = mutableSetOf<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/reopen/") {
            it.sendResponseHeaders(if (ended.remove(it.requestURI.path.substringAfterLast('/'))) 200 else 404, -1)
            it.close()
        }
        start()
    }
    val url = "http://127.0.0.1:${server.address.port}"
}

/** Writes the video to the output as it is. */
object VideoTranscoder {
    fun transcode(context: Context, input: Uri, output: File) = output.apply {
        context.contentResolver.openInputStream(input)!!.use { source -> outputStream().use { source.copyTo(it) } }
    }
}
