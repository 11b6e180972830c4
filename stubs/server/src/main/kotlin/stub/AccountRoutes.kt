package stub

/*
 * Stand-in for the API server's account and list endpoints (api/MangaApi.kt): register, password and
 * Google sign-in, password reset, the user (name, avatar, list statistics), Firebase ids, avatar
 * upload, the user's lists and a manga's list statistics, all kept in AccountState.
 */

class Account(val id: String, var fullName: String, val email: String, var password: String) {
    var profileImage: String? = null
    var fcmToken: String? = null
    var firebaseId: String? = null
}

class ListEntry(val mangaId: Int, val type: String, var title: String?, var poster: String?, var timeAdded: Long)

class AccountState {
    val accounts = mutableListOf<Account>()
    /** Google id tokens the server accepts, each for an account id. */
    val googleTokens = mutableMapOf<String, String>()
    val lists = mutableMapOf<String, MutableList<ListEntry>>()
    val avatars = mutableMapOf<String, ByteArray>()

    fun find(id: String?) = accounts.firstOrNull { it.id == id }
    fun byEmail(email: String?) = accounts.firstOrNull { it.email.equals(email?.trim(), ignoreCase = true) }
    fun entries(id: String) = lists.getOrPut(id) { mutableListOf() }
    fun register(fullName: String, email: String, password: String) =
        Account("u${accounts.size + 1}", fullName, email.trim(), password).also { accounts += it }

    companion object {
        /** The app's list codes (UserViewModel.fetchListStatus). */
        val CODES = mapOf("favorite" to 0, "recent" to 1, "no_watch" to 2, "watched" to 3, "watching" to 4, "will_watch" to 5, "track" to 6)
        /** The lists the profile's chart counts. */
        val STAT_TYPES = listOf("favorite", "watching", "will_watch", "watched", "no_watch")
        const val PAGE_SIZE = 20
    }
}

private fun StubServer.answer(success: Boolean, code: String? = null, message: String? = null) =
    json(mapOf("success" to success, "messageCode" to code, "message" to message))

fun StubServer.registerAuth() {
    val accounts = state.accounts
    fun account(req: StubServer.Request) = accounts.find(req.userId)

    api("POST", "/auth/register") { req ->
        val body = req.json(Map::class.java)
        val (name, email, password) = listOf("fullName", "email", "password").map { body[it] as? String }
        when {
            name.isNullOrBlank() || password.isNullOrEmpty() || password != body["cPassword"] -> answer(false, "message_2", "بيانات التسجيل غير مكتملة")
            email == null || !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email.trim()) -> answer(false, "message_1", "البريد الإلكتروني غير صالح")
            accounts.byEmail(email) != null -> answer(false, "message_1", "البريد الإلكتروني مستخدم بالفعل")
            else -> { accounts.register(name, email, password); answer(true, "message_0", "تم إنشاء الحساب") }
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
        if (accounts.find(id) == null) error(401, "unauthorized") else json(mapOf("Authorization" to Jwt.issue(id!!)))
    }

    api("POST", "/auth/reset-password") { req ->
        val account = accounts.byEmail(req.json(Map::class.java)["email"] as? String)
        if (account == null) answer(false, "message_1", "لا يوجد حساب بهذا البريد الإلكتروني")
        else answer(true, "message_0", "تم إرسال رسالة إعادة تعيين كلمة المرور إلى ${account.email}")
    }

    api("GET", "/user") { req ->
        val a = account(req) ?: return@api error(401, "unauthorized")
        val entries = accounts.entries(a.id)
        val stats = AccountState.STAT_TYPES.map { t -> "${AccountState.CODES[t]}:${entries.count { it.type == t }}" }
        json(mapOf("_id" to a.id, "email" to a.email, "name" to a.fullName, "profileImage" to a.profileImage, "userListStats" to stats))
    }

    api("POST", "/user/firebase") { req ->
        val a = account(req) ?: return@api error(401, "unauthorized")
        val body = req.json(Map::class.java)
        a.fcmToken = body["fcmToken"] as? String
        a.firebaseId = body["firebaseId"] as? String
        answer(true)
    }

    // The image is the first file part of the multipart body.
    api("POST", "/user/avatar") { req ->
        val a = account(req) ?: return@api error(401, "unauthorized")
        val boundary = req.header("Content-Type")?.substringAfter("boundary=", "")?.trim('"').orEmpty()
        val part = String(req.body, Charsets.ISO_8859_1).split("--$boundary").firstOrNull { boundary != "" && "filename=" in it }
            ?: return@api error(400, "no image")
        val image = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        accounts.avatars[a.id] = image
        a.profileImage = "http://${req.header("Host")}/avatars/${a.id}?v=${image.contentHashCode()}"
        json(mapOf("profileImage" to a.profileImage))
    }

    api("GET", "/avatars/([^/]+)") { req ->
        accounts.avatars[req.groups[0]]?.let { StubServer.Response(200, it, "image/jpeg") } ?: error(404, "no avatar")
    }
}

fun StubServer.registerLists() {
    val accounts = state.accounts
    fun entries(req: StubServer.Request) = accounts.find(req.userId)?.let { accounts.entries(it.id) }

    api("GET", "/lists") { req ->
        val entries = entries(req) ?: return@api error(401, "unauthorized")
        val page = (req.query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        json(entries.filter { it.type == req.query["type"] }.sortedByDescending { it.timeAdded }
            .drop((page - 1) * AccountState.PAGE_SIZE).take(AccountState.PAGE_SIZE)
            .map { mapOf("mangaId" to it.mangaId, "type" to it.type, "title" to it.title, "poster" to it.poster, "timeAdded" to it.timeAdded) })
    }

    // Statuses are "mangaId:code"; each one not yet in the account's lists is added.
    api("POST", "/lists/sync") { req ->
        val entries = entries(req) ?: return@api error(401, "unauthorized")
        req.json(Array<String>::class.java).forEach { status ->
            val mangaId = status.substringBefore(":").toIntOrNull()
            val type = AccountState.CODES.entries.firstOrNull { it.value.toString() == status.substringAfter(":") }?.key
            if (mangaId != null && type != null && entries.none { it.mangaId == mangaId && it.type == type })
                entries += ListEntry(mangaId, type, null, null, System.currentTimeMillis())
        }
        answer(true)
    }

    api("POST", "/lists") { req ->
        val entries = entries(req) ?: return@api error(401, "unauthorized")
        val body = req.json(Map::class.java)
        val mangaId = (body["mangaId"] as? Double)?.toInt() ?: return@api error(400, "mangaId")
        val type = body["type"] as? String ?: return@api error(400, "type")
        val old = entries.firstOrNull { it.mangaId == mangaId && it.type == type }
        entries.remove(old)
        entries += ListEntry(mangaId, type, body["title"] as? String ?: old?.title, body["poster"] as? String ?: old?.poster,
            (body["timeAdded"] as? Double)?.toLong() ?: System.currentTimeMillis())
        answer(true)
    }

    api("POST", "/lists/delete") { req ->
        val entries = entries(req) ?: return@api error(401, "unauthorized")
        val gone = req.json(List::class.java).map { (it as Map<*, *>).let { m -> (m["mangaId"] as? Double)?.toInt() to m["type"] } }
        entries.removeAll { (it.mangaId to it.type) in gone }
        answer(true)
    }

    // The key is "mangaId:code"; the answer names every list the manga is in for this account.
    api("GET", "/lists/status/([^/]+)") { req ->
        val entries = entries(req) ?: return@api error(401, "unauthorized")
        val mangaId = req.groups[0].substringBefore(":").toIntOrNull() ?: return@api error(400, "key")
        json(mapOf("mangaId" to mangaId, "statuses" to entries.filter { it.mangaId == mangaId }.map { it.type }))
    }

    api("GET", "/manga/(-?\\d+)/stats") { req ->
        val mangaId = req.groups[0].toInt()
        val all = accounts.lists.values.flatten().filter { it.mangaId == mangaId }
        fun count(type: String) = all.count { it.type == type }
        json(mapOf("mangaId" to mangaId, "favorite" to count("favorite"), "watching" to count("watching"),
            "willWatch" to count("will_watch"), "watched" to count("watched"), "noWatch" to count("no_watch"),
            "comments" to state.comments.comments.count { it.mangaId == mangaId }))
    }
}
