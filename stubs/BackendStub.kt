/*
 * Stand-in for the game's JSON-RPC backend (a server this project does not rebuild). It answers
 * the client's four calls on 127.0.0.1 and a free port: getToken issues a fresh token,
 * reissueToken replaces the token of its Authorization header (the old one stops working),
 * getContext answers the campaigns context it was started with, and store keeps the posted
 * objects per model. A token it did not issue, or no longer honours, gets HTTP 401 with a
 * JSON-RPC error of code 3. Tests and the example start it in-process; `main` runs it alone.
 */
package backendstub

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class BackendStub(private val contextJson: String) : AutoCloseable {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val honoured = ConcurrentHashMap.newKeySet<String>()
    private val issued = ConcurrentHashMap.newKeySet<String>()
    private val stored = ConcurrentHashMap<String, CopyOnWriteArrayList<JsonObject>>()
    /** Every JSON-RPC request received, oldest first. */
    val requests = CopyOnWriteArrayList<JsonObject>()

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    /** The objects that `store` received for [model], oldest first. */
    fun stored(model: String): List<JsonObject> = stored[model].orEmpty()

    /** Stops honouring every token issued so far; they can still be reissued. */
    fun revokeTokens() = honoured.clear()

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val request = JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject
        val id = request.get("id")?.asString ?: "1"
        val method = request.get("method")?.asString ?: ""
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("JWT ")
        requests += request
        when (method) {
            "getToken" -> answer(exchange, id, mapOf("token" to newToken()))
            "reissueToken" ->
                if (token != null && issued.contains(token)) {
                    issued.remove(token); honoured.remove(token)
                    answer(exchange, id, mapOf("token" to newToken()))
                } else invalidToken(exchange, id)
            "getContext" ->
                if (token != null && honoured.contains(token)) answer(exchange, id, JsonParser.parseString(contextJson))
                else invalidToken(exchange, id)
            "store" ->
                if (token != null && honoured.contains(token)) {
                    val params = request.getAsJsonObject("params")
                    val objects = stored.getOrPut(params.get("model").asString) { CopyOnWriteArrayList() }
                    params.getAsJsonArray("objects").forEach { objects += it.asJsonObject }
                    answer(exchange, id, mapOf("success" to true))
                } else invalidToken(exchange, id)
            else -> send(exchange, 404, mapOf("jsonrpc" to "2.0", "id" to id, "error" to mapOf("code" to -32601, "message" to "Method not found")))
        }
    }

    private fun newToken(): String = UUID.randomUUID().toString().also { issued += it; honoured += it }

    private fun answer(exchange: HttpExchange, id: String, result: Any) =
        send(exchange, 200, mapOf("jsonrpc" to "2.0", "id" to id, "result" to result))

    private fun invalidToken(exchange: HttpExchange, id: String) =
        send(exchange, 401, mapOf("jsonrpc" to "2.0", "id" to id, "error" to mapOf("code" to 3, "message" to "Invalid token")))

    private fun send(exchange: HttpExchange, status: Int, body: Any) {
        val bytes = Gson().toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        /** Runs the stand-in alone with the context JSON file given as the first argument. */
        @JvmStatic
        fun main(args: Array<String>) {
            val stub = BackendStub(java.io.File(args[0]).readText())
            println("Backend stand-in listening at ${stub.url}")
            Thread.currentThread().join()
        }
    }
}
