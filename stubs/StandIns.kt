// Stand-ins for the chat server, on a free loopback port, and for a video transcoder (none is served).
package stubs

import android.content.Context
import android.net.Uri
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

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

object VideoTranscoder {
    fun transcode(context: Context, input: Uri, output: File) = output.apply {
        context.contentResolver.openInputStream(input)!!.use { source -> outputStream().use { source.copyTo(it) } }
    }
}
