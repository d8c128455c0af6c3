// Stand-ins. ChatServer: the chat server, an HTTP server on a free loopback port that holds ended
// conversations and answers POST /reopen/{convID}. VideoTranscoder: no served package transcodes
// video here, so it writes the video to the output as it is.
package stubs

import android.content.Context
import android.net.Uri
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

class ChatServer(vararg endedConversations: String) {
    private val ended = endedConversations.toMutableSet()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/reopen/") {
            val convID = it.requestURI.path.substringAfterLast('/')
            val error = if (ended.remove(convID)) "" else "No ended conversation $convID"
            it.sendResponseHeaders(if (error.isEmpty()) 200 else 404, 0)
            it.responseBody.use { out -> out.write(error.toByteArray()) }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}

object VideoTranscoder {
    fun transcode(context: Context, input: Uri, output: File) = output.apply {
        context.contentResolver.openInputStream(input)!!.use { source -> outputStream().use { source.copyTo(it) } }
    }
}
