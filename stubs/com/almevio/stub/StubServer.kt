/*
 * Stand-in for the app's backend (the real server can't be had here): an in-memory HTTP server on
 * this machine (JDK HttpServer + Gson) that serves the endpoints the app calls under /api/, in the
 * envelope the app reads ({success, data, message, error, errorCode}). Every answer is computed
 * from what it was sent; nothing is canned. Each area's endpoints live in a module (AuthModule, …)
 * registered in MODULES. Tests and the start command point the app at it through the system
 * property "almevio.api.base" (see network/RetrofitClient.baseUrl).
 */
package com.almevio.stub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

/** One area's endpoints. */
fun interface StubModule {
    fun register(server: StubServer)
}

/** A request as the handlers see it. */
class Call(
    val method: String,
    val path: String,
    val params: Map<String, String>,
    val query: Map<String, String>,
    val headers: Map<String, String>,
    val bytes: ByteArray,
    val account: Account?,
) {
    val body: JsonObject by lazy {
        runCatching { JsonParser.parseString(String(bytes, Charsets.UTF_8)).asJsonObject }.getOrElse { JsonObject() }
    }

    fun str(name: String): String? = body.get(name)?.takeUnless { it.isJsonNull }?.asString

    /** The signed-in account; handlers that need one get a 401 reply when there is none. */
    fun user(): Account = account ?: throw Reply.Failure(401, "未登录或登录已过期", "UNAUTHORIZED")
}

/** What a handler answers: a status and a JSON body (or [raw] bytes of [contentType], e.g. an uploaded image). */
class Reply(val status: Int, val body: JsonElement, val raw: ByteArray? = null, val contentType: String = "application/json; charset=utf-8") {
    class Failure(val status: Int, message: String, val code: String? = null) : RuntimeException(message)

    companion object {
        fun ok(data: Any? = null, message: String? = null): Reply = Reply(200, JsonObject().apply {
            addProperty("success", true)
            add("data", StubServer.gson.toJsonTree(data))
            message?.let { addProperty("message", it) }
        })

        fun fail(status: Int, message: String, code: String? = null): Reply = Reply(status, JsonObject().apply {
            addProperty("success", false)
            addProperty("message", message)
            addProperty("error", message)
            code?.let { addProperty("errorCode", it) }
        })
    }
}

class StubServer(port: Int = 0) : AutoCloseable {
    private class Route(val method: String, val parts: List<String>, val open: Boolean, val handler: (Call) -> Reply)

    private val routes = mutableListOf<Route>()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val store = Store()

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/api/"

    init {
        MODULES.forEach { it.register(this) }
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.executor = Executors.newFixedThreadPool(4)
        server.start()
    }

    /** A route such as "records/{id}"; [open] routes need no token. */
    fun route(method: String, pattern: String, open: Boolean = false, handler: (Call) -> Reply) {
        routes += Route(method, pattern.trim('/').split('/'), open, handler)
    }

    fun get(pattern: String, open: Boolean = false, handler: (Call) -> Reply) = route("GET", pattern, open, handler)
    fun post(pattern: String, open: Boolean = false, handler: (Call) -> Reply) = route("POST", pattern, open, handler)
    fun put(pattern: String, open: Boolean = false, handler: (Call) -> Reply) = route("PUT", pattern, open, handler)
    fun patch(pattern: String, open: Boolean = false, handler: (Call) -> Reply) = route("PATCH", pattern, open, handler)
    fun delete(pattern: String, open: Boolean = false, handler: (Call) -> Reply) = route("DELETE", pattern, open, handler)

    private fun handle(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val path = uri.rawPath.removePrefix("/api").trim('/').split('/').map { URLDecoder.decode(it, "UTF-8") }
        val query = uri.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        val bytes = exchange.requestBody.readBytes()
        val token = headers["authorization"]?.removePrefix("Bearer ")?.trim()
        val account = token?.let { store.accountForToken(it) }
        val reply = try {
            val candidates = routes.filter { it.parts.size == path.size && it.parts.indices.all { i -> it.parts[i].startsWith("{") || it.parts[i] == path[i] } }
            // A literal segment beats a {parameter} at the same place ("todos/stats" before "todos/{id}").
            val route = candidates.filter { it.method == exchange.requestMethod }
                .maxByOrNull { r -> r.parts.count { !it.startsWith("{") } }
            when {
                route == null && candidates.isEmpty() -> Reply.fail(404, "接口不存在: ${path.joinToString("/")}", "NOT_FOUND")
                route == null -> Reply.fail(405, "方法不允许", "METHOD_NOT_ALLOWED")
                !route.open && account == null -> Reply.fail(401, "未登录或登录已过期", "UNAUTHORIZED")
                else -> {
                    val params = route.parts.indices.filter { route.parts[it].startsWith("{") }
                        .associate { route.parts[it].trim('{', '}') to path[it] }
                    synchronized(store) {
                        route.handler(Call(exchange.requestMethod, path.joinToString("/"), params, query, headers, bytes, account))
                    }
                }
            }
        } catch (failure: Reply.Failure) {
            Reply.fail(failure.status, failure.message ?: "", failure.code)
        } catch (e: Exception) {
            Reply.fail(400, e.message ?: e.toString(), "BAD_REQUEST")
        }
        val out = reply.raw ?: if (reply.body.isJsonNull) ByteArray(0) else gson.toJson(reply.body).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, if (out.isEmpty()) -1 else out.size.toLong())
        if (out.isNotEmpty()) exchange.responseBody.write(out)
    }

    override fun close() = server.stop(0)

    companion object {
        val gson: Gson = GsonBuilder().serializeNulls().create()

        /** Every area's endpoints; a module added here is served. */
        val MODULES: List<StubModule> = listOf(
            AuthModule, RecordsModule, TodosModule, InboxCategoriesModule, QuickButtonsModule, DayThemesModule,
            DailyReviewsModule, TagsModule, AiModule, ShellModule, SubscriptionModule, ScheduleBlocksModule,
            CommunityModule,
            NotificationsModule,
            TagLibraryModule,
        )

        /** Starts a stand-in on a free port and points the app at it. */
        fun startForApp(): StubServer = StubServer().also { System.setProperty("almevio.api.base", it.baseUrl) }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = StubServer(args.firstOrNull()?.toInt() ?: 0)
            println("stand-in backend on ${server.baseUrl}")
        }
    }
}
