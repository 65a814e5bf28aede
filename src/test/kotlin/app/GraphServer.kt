package app

import app.crash.CrashReporter
import app.events.FlushManager
import app.sdk.FacebookSdk
import app.tokens.TokenHolder
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/** A local graph endpoint that answers 200 and keeps each request's path and body. */
class GraphServer {
    val requests = mutableListOf<Pair<String, String>>()
    /**
     * Port 0 lets the system pick a free port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    init {
        // The handler runs on the server's thread, so requests is appended under its lock.
        server.createContext("/") { exchange ->
            synchronized(requests) { requests.add(exchange.requestURI.path to exchange.requestBody.readBytes().decodeToString()) }
            // -1 means the reply has no body.
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
        // Every graph call now goes to this server, and graphUrl stays set after stop.
        FacebookSdk.graphUrl = "http://127.0.0.1:${server.address.port}"
    }

    fun stop() {
        server.stop(0)
    }
}

/** Clears what the event and indexing jobs share, so that no test sees another's. */
fun resetEvents() {
    // cancel(false) lets a flush that is already running finish.
    FlushManager.scheduledFlush?.cancel(false)
    FlushManager.scheduledFlush = null
    FlushManager.store.sessions.clear()
    CrashReporter.disabled.clear()
    TokenHolder.current = null
}
