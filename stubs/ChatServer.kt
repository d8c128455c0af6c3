// Stand-in for the chat server: an HTTP server on a free loopback port that holds ended
// conversations and answers POST /conversations/{convID}/reopen.
package chatserver

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class ChatServer(vararg endedConversations: String) {
    private val ended = endedConversations.toMutableSet()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/conversations/") {
            val convID = it.requestURI.path.split("/")[2]
            val (status, body) = if (ended.remove(convID)) 200 to "" else 404 to "No ended conversation $convID"
            it.sendResponseHeaders(status, 0)
            it.responseBody.use { out -> out.write(body.toByteArray()) }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
