package stub

/*
 * Stand-in for the API server's account and list endpoints (api/MangaApi.kt): register, password
 * and Google sign-in, password reset, the signed-in user (name, avatar, list statistics), the
 * Firebase ids, the avatar upload, the user's lists and a manga's list statistics. Everything lives
 * in AccountState and is computed per request.
 */

class Account(
    val id: String,
    var fullName: String,
    val email: String,
    var password: String,
    var profileImage: String? = null,
    var fcmToken: String? = null,
    var firebaseId: String? = null
)

/** One manga in one of an account's lists. */
class ListEntry(val mangaId: Int, val type: String, var title: String?, var poster: String?, var timeAdded: Long)

/** Mail the server has "sent": kind is "activation" or "reset". */
class SentMail(val to: String, val kind: String)

class AccountState {
    val accounts = mutableListOf<Account>()
    /** Google id tokens the server accepts, each for an account id. */
    val googleTokens = mutableMapOf<String, String>()
    /** Account id to that account's list entries. */
    val lists = mutableMapOf<String, MutableList<ListEntry>>()
    val avatars = mutableMapOf<String, ByteArray>()
    val mails = mutableListOf<SentMail>()

    fun find(id: String?) = accounts.firstOrNull { it.id == id }

    fun byEmail(email: String?) = accounts.firstOrNull { it.email.equals(email?.trim(), ignoreCase = true) }

    fun entries(id: String) = lists.getOrPut(id) { mutableListOf() }

    fun register(fullName: String, email: String, password: String): Account =
        Account("u${accounts.size + 1}", fullName, email.trim(), password).also { accounts += it }

    companion object {
        /** The app's list codes (UserViewModel.fetchListStatus). */
        val CODES = mapOf("favorite" to 0, "recent" to 1, "no_watch" to 2, "watched" to 3, "watching" to 4, "will_watch" to 5, "track" to 6)
        /** The lists the profile's chart counts. */
        val STAT_TYPES = listOf("favorite", "watching", "will_watch", "watched", "no_watch")
        const val PAGE_SIZE = 20
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
        fun isEmail(s: String?) = s != null && EMAIL.matches(s.trim())
    }
}

private fun StubServer.unauthorized() = error(401, "unauthorized")

private fun StubServer.ok(message: String? = null, code: String? = null) =
    json(mapOf("success" to true, "messageCode" to code, "message" to message))

private fun StubServer.userJson(a: Account): Map<String, Any?> {
    val entries = state.accounts.entries(a.id)
    val stats = AccountState.STAT_TYPES.map { t -> "${AccountState.CODES[t]}:${entries.count { it.type == t }}" }
    return mapOf("_id" to a.id, "email" to a.email, "name" to a.fullName, "profileImage" to a.profileImage, "userListStats" to stats)
}

private fun entryJson(e: ListEntry) =
    mapOf("mangaId" to e.mangaId, "type" to e.type, "title" to e.title, "poster" to e.poster, "timeAdded" to e.timeAdded)

fun StubServer.registerAuth() {
    val accounts = state.accounts

    api("POST", "/auth/register") { req ->
        val body = req.json(Map::class.java)
        val fullName = body["fullName"] as? String
        val email = body["email"] as? String
        val password = body["password"] as? String
        when {
            fullName.isNullOrBlank() || password.isNullOrEmpty() || password != body["cPassword"] ->
                json(mapOf("success" to false, "messageCode" to "message_2", "message" to "بيانات التسجيل غير مكتملة"))
            !AccountState.isEmail(email) ->
                json(mapOf("success" to false, "messageCode" to "message_1", "message" to "البريد الإلكتروني غير صالح"))
            accounts.byEmail(email) != null ->
                json(mapOf("success" to false, "messageCode" to "message_1", "message" to "البريد الإلكتروني مستخدم بالفعل"))
            else -> {
                val account = accounts.register(fullName, email!!, password)
                accounts.mails += SentMail(account.email, "activation")
                ok("تم إنشاء الحساب", "message_0")
            }
        }
    }

    api("POST", "/auth/login") { req ->
        val body = req.json(Map::class.java)
        val account = accounts.byEmail(body["email"] as? String)
        if (account == null || account.password != body["password"]) error(401, "البريد الإلكتروني أو كلمة المرور غير صحيحة")
        else json(mapOf("Authorization" to Jwt.issue(account.id)))
    }

    api("POST", "/auth/google") { req ->
        val id = accounts.googleTokens[req.json(Map::class.java)["idToken"] as? String]
        if (accounts.find(id) == null) unauthorized() else json(mapOf("Authorization" to Jwt.issue(id!!)))
    }

    api("POST", "/auth/reset-password") { req ->
        val account = accounts.byEmail(req.json(Map::class.java)["email"] as? String)
        if (account == null) json(mapOf("success" to false, "messageCode" to "message_1", "message" to "لا يوجد حساب بهذا البريد الإلكتروني"))
        else {
            accounts.mails += SentMail(account.email, "reset")
            ok("تم إرسال رسالة إعادة تعيين كلمة المرور إلى ${account.email}", "message_0")
        }
    }

    api("GET", "/user") { req ->
        val account = accounts.find(req.userId) ?: return@api unauthorized()
        json(userJson(account))
    }

    api("POST", "/user/firebase") { req ->
        val account = accounts.find(req.userId) ?: return@api unauthorized()
        val body = req.json(Map::class.java)
        account.fcmToken = body["fcmToken"] as? String
        account.firebaseId = body["firebaseId"] as? String
        ok()
    }

    api("POST", "/user/avatar") { req ->
        val account = accounts.find(req.userId) ?: return@api unauthorized()
        val image = multipartFile(req) ?: return@api error(400, "no image")
        accounts.avatars[account.id] = image
        account.profileImage = "http://${req.header("Host")}/avatars/${account.id}?v=${image.contentHashCode()}"
        json(mapOf("profileImage" to account.profileImage))
    }

    api("GET", "/avatars/([^/]+)") { req ->
        val image = accounts.avatars[req.groups[0]] ?: return@api error(404, "no avatar")
        StubServer.Response(200, image, "image/jpeg")
    }
}

/** The bytes of the first file part of a multipart/form-data body. */
private fun multipartFile(req: StubServer.Request): ByteArray? {
    val boundary = req.header("Content-Type")?.substringAfter("boundary=", "")?.trim('"')?.takeIf { it.isNotEmpty() } ?: return null
    val text = String(req.body, Charsets.ISO_8859_1)
    val part = text.split("--$boundary").firstOrNull { it.contains("filename=") } ?: return null
    val start = part.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return null
    return part.substring(start + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
}

fun StubServer.registerLists() {
    val accounts = state.accounts

    api("GET", "/lists") { req ->
        val id = accounts.find(req.userId)?.id ?: return@api unauthorized()
        val page = req.query["page"]?.toIntOrNull() ?: 1
        val entries = accounts.entries(id).filter { it.type == req.query["type"] }.sortedByDescending { it.timeAdded }
        json(entries.drop((page - 1).coerceAtLeast(0) * AccountState.PAGE_SIZE).take(AccountState.PAGE_SIZE).map(::entryJson))
    }

    // Statuses are "mangaId:code"; each one not yet in the account's lists is added.
    api("POST", "/lists/sync") { req ->
        val id = accounts.find(req.userId)?.id ?: return@api unauthorized()
        val entries = accounts.entries(id)
        req.json(Array<String>::class.java).forEach { status ->
            val mangaId = status.substringBefore(":").toIntOrNull()
            val type = AccountState.CODES.entries.firstOrNull { it.value.toString() == status.substringAfter(":") }?.key
            if (mangaId != null && type != null && entries.none { it.mangaId == mangaId && it.type == type })
                entries += ListEntry(mangaId, type, null, null, System.currentTimeMillis())
        }
        ok()
    }

    api("POST", "/lists") { req ->
        val id = accounts.find(req.userId)?.id ?: return@api unauthorized()
        val body = req.json(Map::class.java)
        val mangaId = (body["mangaId"] as? Double)?.toInt() ?: return@api error(400, "mangaId")
        val type = body["type"] as? String ?: return@api error(400, "type")
        val entries = accounts.entries(id)
        val old = entries.firstOrNull { it.mangaId == mangaId && it.type == type }
        entries.remove(old)
        entries += ListEntry(mangaId, type, body["title"] as? String ?: old?.title, body["poster"] as? String ?: old?.poster,
            (body["timeAdded"] as? Double)?.toLong() ?: System.currentTimeMillis())
        ok()
    }

    api("POST", "/lists/delete") { req ->
        val id = accounts.find(req.userId)?.id ?: return@api unauthorized()
        val gone = req.json(List::class.java).map { item -> (item as Map<*, *>).let { (it["mangaId"] as? Double)?.toInt() to it["type"] as? String } }.toSet()
        accounts.entries(id).removeAll { (it.mangaId to it.type) in gone }
        ok()
    }

    // The key is "mangaId:code"; the answer names every list the manga is in for this account.
    api("GET", "/lists/status/([^/]+)") { req ->
        val id = accounts.find(req.userId)?.id ?: return@api unauthorized()
        val mangaId = req.groups[0].substringBefore(":").toIntOrNull() ?: return@api error(400, "key")
        json(mapOf("mangaId" to mangaId, "statuses" to accounts.entries(id).filter { it.mangaId == mangaId }.map { it.type }))
    }

    api("GET", "/manga/(-?\\d+)/stats") { req ->
        val mangaId = req.groups[0].toInt()
        val all = accounts.lists.values.flatten().filter { it.mangaId == mangaId }
        fun count(type: String) = all.count { it.type == type }
        json(mapOf("mangaId" to mangaId, "favorite" to count("favorite"), "watching" to count("watching"),
            "willWatch" to count("will_watch"), "watched" to count("watched"), "noWatch" to count("no_watch")))
    }
}
