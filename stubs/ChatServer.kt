// Stand-in for the chat server: an HTTP server on loopback, on a free port, that holds ended
// conversations and answers the reopen request (POST /conversations/{convID}/reopen).
package chatserver

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class ChatServer(vararg endedConversations: String) {
    private val ended = endedConversations.toMutableSet()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/conversations/") { exchange ->
            val convID = exchange.requestURI.path.split("/")[2]
            // A conversation it holds is open again after the first reopen.
            val (status, body) = if (ended.remove(convID)) 200 to "reopened" else 404 to "No ended conversation $convID"
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
