// Stand-in for the chat server: an HTTP server on a free loopback port that holds ended
// conversations and answers POST /reopen/{convID}.
package chatserver

import com.sun.net.httpserver.HttpServer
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
