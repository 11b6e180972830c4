/*
 * Serves two loopback HttpServers on ports the OS picks, so apiUrl and siteUrl work only after
 * start(), which runs the register calls before either server opens. On the site server, a
 * non-null siteChallenge answer is sent in place of routing. Otherwise routes are tried in
 * registration order, and the first whose method matches and whose regex covers the whole raw path
 * wins. Query values and capture groups are URL-decoded, handlers run one at a time under a lock
 * on state, and any exception becomes a JSON 500.
 */
package stub

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64

/**
 * Stand-in for the app's API server and for the manga site, which cannot be had here. Two
 * loopback HTTP servers (api and site) share one in-memory State; every answer is computed from
 * the request and that state. Routes live in the *Routes.kt files beside this one.
 */
class StubServer {
    val state = State()
    val gson = Gson()
    private val apiRoutes = mutableListOf<Route>()
    private val siteRoutes = mutableListOf<Route>()
    private var api: HttpServer? = null
    private var site: HttpServer? = null
    val apiUrl get() = "http://127.0.0.1:${api!!.address.port}"
    val siteUrl get() = "http://127.0.0.1:${site!!.address.port}"

    class Route(val method: String, val pattern: Regex, val handler: (Request) -> Response)

    class Request(val method: String, val path: String, val query: Map<String, String>, val headers: Map<String, String>, val body: ByteArray, val groups: List<String>, private val gson: Gson) {
        val text get() = String(body, Charsets.UTF_8)
        fun <T> json(type: Class<T>): T = gson.fromJson(text, type)
        fun header(name: String) = headers.entries.firstOrNull { it.key.equals(name, true) }?.value
        /** The signed-in account's id from the "Bearer <jwt>" Authorization header, if its token is unexpired. */
        val userId: String? get() = header("Authorization")?.removePrefix("Bearer ")?.let { Jwt.subject(it) }
    }

    class Response(val status: Int, val body: ByteArray, val contentType: String, val headers: Map<String, String> = emptyMap())

    fun json(obj: Any?, status: Int = 200) = Response(status, gson.toJson(obj).toByteArray(), "application/json; charset=utf-8")
    fun html(text: String, status: Int = 200, headers: Map<String, String> = emptyMap()) = Response(status, text.toByteArray(), "text/html; charset=utf-8", headers)
    fun error(status: Int, message: String) = json(mapOf("message" to message), status)

    fun api(method: String, pattern: String, handler: (Request) -> Response) { apiRoutes += Route(method, Regex(pattern), handler) }
    fun site(method: String, pattern: String, handler: (Request) -> Response) { siteRoutes += Route(method, Regex(pattern), handler) }

    fun start(): StubServer {
        registerConfig(); registerAuth(); registerLists(); registerComments(); registerNotifications(); registerSite()
        api = serve(apiRoutes)
        site = serve(siteRoutes)
        return this
    }

    fun stop() { api?.stop(0); site?.stop(0) }

    private fun serve(routes: List<Route>): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex -> handle(ex, routes) }
        start()
    }

    private fun handle(ex: HttpExchange, routes: List<Route>) {
        val response = (if (routes === siteRoutes) siteChallenge(ex) else null) ?: try {
            val path = ex.requestURI.rawPath
            val route = routes.firstOrNull { it.method == ex.requestMethod && it.pattern.matches(path) }
            if (route == null) error(404, "not found: $path") else {
                val query = ex.requestURI.rawQuery?.split("&")?.filter { "=" in it }?.associate {
                    val (k, v) = it.split("=", limit = 2); k to URLDecoder.decode(v, "UTF-8")
                } ?: emptyMap()
                val headers = ex.requestHeaders.mapValues { it.value.first() }
                val groups = route.pattern.matchEntire(path)!!.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }
                synchronized(state) { route.handler(Request(ex.requestMethod, path, query, headers, ex.requestBody.readBytes(), groups, gson)) }
            }
        } catch (e: Exception) {
            error(500, e.toString())
        }
        response.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        ex.responseHeaders.add("Content-Type", response.contentType)
        ex.sendResponseHeaders(response.status, if (response.body.isEmpty()) -1 else response.body.size.toLong())
        ex.responseBody.use { it.write(response.body) }
    }

    companion object {
        /** Starts the server and prints its two base URLs, for the start command. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StubServer().start()
            println("api ${server.apiUrl}")
            println("site ${server.siteUrl}")
        }
    }
}

/** Unsigned JWTs with "sub" and "exp" claims, issued and read by the stand-in server. */
object Jwt {
    private val encoder = Base64.getUrlEncoder().withoutPadding()

    fun issue(subject: String, lifetimeSeconds: Long = 7 * 24 * 3600): String {
        val exp = System.currentTimeMillis() / 1000 + lifetimeSeconds
        val header = encoder.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val payload = encoder.encodeToString("""{"sub":"$subject","id":"$subject","exp":$exp}""".toByteArray())
        return "$header.$payload.${encoder.encodeToString(subject.toByteArray())}"
    }

    fun subject(token: String): String? = try {
        val claims = Gson().fromJson(String(Base64.getUrlDecoder().decode(token.trim().split(".")[1])), Map::class.java)
        if ((claims["exp"] as Double).toLong() < System.currentTimeMillis() / 1000) null else claims["sub"] as String
    } catch (e: Exception) {
        null
    }
}
