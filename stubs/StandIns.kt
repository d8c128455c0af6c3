// Stand-ins for the chat server and for a video transcoder, which no served package offers here.
package stubs

import android.content.Context
import android.net.Uri
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

/** An HTTP server on a free loopback port that holds ended conversations and reopens them. */
class ChatServer(vararg endedConversations: String) {
    private val ended = endedConversations.toMutableSet()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/reopen/") {
            it.sendResponseHeaders(if (ended.remove(it.requestURI.path.substringAfterLast('/'))) 200 else 404, -1)
            it.close()
        }
        server.start()
    }

    fun stop() = server.stop(0)
}

/** Writes the video to the output as it is. */
object VideoTranscoder {
    fun transcode(context: Context, input: Uri, output: File) = output.apply {
        context.contentResolver.openInputStream(input)!!.use { source -> outputStream().use { source.copyTo(it) } }
    }
}
