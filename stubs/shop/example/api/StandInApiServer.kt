/*
 * Stand-in for the app's API server (https://shop.example/api/v1/), which cannot be had here: a
 * small HTTP server on 127.0.0.1 (the JDK's HttpServer) doing the work of every endpoint in
 * ApiEndpoints, with its state in memory; it also stands in for the storage that the mall's images
 * come from (https://portal.example/storage/), serving under /storage/ the files that a run adds.
 * There is no Facebook or Google here, so a sign-in token stands for its person. The API has no
 * call that makes a reservation or sets a floor's capacity: addReservation, setCapacity and addFile
 * are the stand-in's own, for a run.
 */
package shop.example.api

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class StandInApiServer {

    class User(
        val id: Int, val name: String, val email: String, val password: String,
        val phone: String, val company: String?, val position: String?
    ) {
        val apiToken: String = UUID.randomUUID().toString()
        var coins = 0
        var firebaseToken: String? = null
        /** The click events the user sent, as event to media id. */
        val events = mutableListOf<Pair<String?, String?>>()

        fun toJson(): JSONObject = JSONObject()
            .put("id", id).put("name", name).put("email", email).put("phone", phone)
            .put("company", company ?: JSONObject.NULL).put("position", position ?: JSONObject.NULL)
            .put("coins", coins.toString()).put("api_token", apiToken)
    }

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val users = mutableListOf<User>()
    /** Each request's path under the base URL (or storage/...), with its headers, in order. */
    val requests = mutableListOf<Pair<String, Headers>>()
    private val capacity = mutableMapOf(1 to DEFAULT_CAPACITY, 2 to DEFAULT_CAPACITY)
    private val floorOfUser = mutableMapOf<Int, Int>()
    private val reservations = mutableMapOf<Int, JSONArray>()
    private val files = mutableMapOf<String, ByteArray>()

    /** The base URL of the API that the app is to be pointed at. */
    val baseUrl get() = "http://127.0.0.1:${server.address.port}/api/v1/"

    /** The base URL of the storage that the app's images are to be fetched from. */
    val storageUrl get() = "http://127.0.0.1:${server.address.port}/storage/"

    fun start() = apply {
        server.createContext("/api/v1/") { exchange -> synchronized(this) { handle(exchange) } }
        server.createContext("/storage/") { exchange -> synchronized(this) { serveFile(exchange) } }
        server.start()
    }

    fun stop() = server.stop(0)

    fun setCapacity(floor: Int, users: Int) = synchronized(this) { capacity[floor] = users }

    fun addReservation(userId: Int, title: String, description: String, date: String, link: String) =
        synchronized(this) {
            reservations.getOrPut(userId) { JSONArray() }.put(
                JSONObject().put("title", title).put("description", description)
                    .put("date_from", date).put("zoom_link", link)
            )
        }

    fun addFile(path: String, bytes: ByteArray) = synchronized(this) { files[path] = bytes }

    private fun serveFile(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/storage/")
        requests.add("storage/$path" to exchange.requestHeaders)
        val bytes = files[path]
        exchange.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
        exchange.responseBody.use { body -> bytes?.let { body.write(it) } }
    }

    private fun usersOn(floor: Int) = floorOfUser.values.count { it == floor }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/api/v1/")
        requests.add(path to exchange.requestHeaders)
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val form = body.split('&').filter { '=' in it }.associate {
            val (key, value) = it.split('=', limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val user = users.firstOrNull { it.apiToken == token }
        val (status, answer) = when {
            path == "user/register" -> register(JSONObject(body))
            path == "user/login" -> login(JSONObject(body))
            path == "user/facebook-login" -> 200 to socialUser("facebook", form["access_token"]).toJson()
            path == "user/google-login" -> 200 to socialUser("google", form["id_token"]).toJson()
            path == "themes/floor-availability" -> 200 to availableFloor(user)
            path.startsWith("themes/get-user-count/") -> 200 to usersCount(path.substringAfterLast('/').toInt())
            user == null -> 401 to JSONObject().put("message", "Unauthenticated.")
            path == "user/firebase" -> {
                user.firebaseToken = form["firebase_token"]
                200 to JSONObject().put("message", "saved")
            }
            path == "events" -> 200 to event(user, form["event"], form["media_id"])
            path.startsWith("reservations/user_reservations/") ->
                200 to (reservations[path.substringAfterLast('/').toInt()] ?: JSONArray())
            else -> 404 to JSONObject().put("message", "Not found.")
        }
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun register(request: JSONObject): Pair<Int, JSONObject> {
        val errors = JSONObject()
        for (field in listOf("name", "email", "phone", "password", "password_confirmation")) {
            if (request.optString(field).isEmpty()) errors.put(field, JSONArray().put("The $field field is required."))
        }
        if (users.any { it.email == request.optString("email") }) {
            errors.put("email", JSONArray().put("The email has already been taken."))
        }
        if (request.optString("password") != request.optString("password_confirmation")) {
            errors.put("password", JSONArray().put("The password confirmation does not match."))
        }
        if (errors.length() > 0) return 422 to JSONObject().put("message", "The given data was invalid.").put("errors", errors)
        val user = User(
            users.size + 1, request.getString("name"), request.getString("email"), request.getString("password"),
            request.getString("phone"), request.optString("company", null), request.optString("position", null)
        )
        users.add(user)
        return 200 to JSONObject().put("user", user.toJson())
    }

    private fun login(request: JSONObject): Pair<Int, JSONObject> {
        val user = users.firstOrNull {
            it.email == request.optString("email") && it.password == request.optString("password")
        } ?: return 200 to JSONObject().put("message", "These credentials do not match our records.")
        return 200 to JSONObject().put("user", user.toJson())
    }

    private fun socialUser(provider: String, token: String?): User {
        val email = "$token@$provider"
        return users.firstOrNull { it.email == email }
            ?: User(users.size + 1, "$provider user", email, UUID.randomUUID().toString(), "", null, null)
                .also { users.add(it) }
    }

    private fun floorAnswer(message: String, floor: Int) =
        JSONObject().put("message", message).put("user_count", usersOn(floor)).put("floor", floor)

    /** The first floor with room; the asking user is counted there from now on. */
    private fun availableFloor(user: User?): JSONObject {
        val current = user?.let { floorOfUser[it.id] }
        if (current != null) return floorAnswer("available", current)
        val floor = capacity.keys.sorted().firstOrNull { usersOn(it) < capacity.getValue(it) }
            ?: return floorAnswer("full", capacity.keys.first())
        user?.let { floorOfUser[it.id] = floor }
        return floorAnswer("available", floor)
    }

    private fun usersCount(floor: Int) =
        floorAnswer(if (usersOn(floor) >= (capacity[floor] ?: 0)) "full" else "available", floor)

    private fun event(user: User, event: String?, mediaId: String?): JSONObject {
        user.events.add(event to mediaId)
        user.coins += COINS_PER_EVENT
        return JSONObject().put("user", user.toJson())
            .put("coins_log", JSONObject().put("coins", COINS_PER_EVENT.toString()))
    }

    companion object {
        const val DEFAULT_CAPACITY = 100
        const val COINS_PER_EVENT = 5
    }
}
