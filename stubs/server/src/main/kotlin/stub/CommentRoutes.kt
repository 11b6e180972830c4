/*
 * Keeps comments, votes, reports and notifications in the in-memory CommentState and registers the
 * comment and notification routes over them, so nothing outlives the process. Listing routes
 * filter the comments, order them with arrange and cut them into pages of 20, using the 1-based
 * "page" query. Write routes first require a signed-in user through signed, and edit and delete
 * also require ownership through own. A reply or vote by anyone other than the comment's owner
 * adds a notification for that owner. Deleting a comment also removes its replies, their votes and
 * every notification that points to any of them.
 */
package stub

/*
 * Stand-in for the API server's comment and notification endpoints (api/MangaApi.kt): comments, replies,
 * votes, reports, and the notifications that replies and votes make for a comment's owner.
 */

/** A comment, or a reply when parentId is set (one level deep). */
class StoredComment(val _id: String, val userId: String, val mangaId: Int?, val mangaTitle: String?, val parentId: String?, var text: String, val createdAt: Long, val seq: Int)

class StoredReport(val commentId: String?, val reason: String?, val userId: String?, val reporterId: String)

class StoredNotification(
    val _id: String, val ownerId: String, val type: String, val text: String, val commentId: String, val replyId: String?,
    val mangaId: Int?, val mangaTitle: String?, val isReply: Boolean, var isRead: Boolean, val createdAt: Long, val seq: Int
)

/** Comments, votes (commentId to userId to 0 like / 1 dislike), reports and notifications. */
class CommentState {
    val comments = mutableListOf<StoredComment>()
    val votes = mutableMapOf<String, MutableMap<String, Int>>()
    val reports = mutableListOf<StoredReport>()
    val notifications = mutableListOf<StoredNotification>()
    private var seq = 0

    fun nextSeq() = ++seq
    fun find(id: String?) = comments.firstOrNull { it._id == id }
    fun likes(id: String) = votes[id]?.values?.count { it == 0 } ?: 0
    fun dislikes(id: String) = votes[id]?.values?.count { it == 1 } ?: 0
    fun replies(id: String) = comments.filter { it.parentId == id }

    /** Sorted ("newest", "oldest", "most_liked"); hideIrrelevant drops comments disliked more than liked. */
    fun arrange(list: List<StoredComment>, sort: String?, hideIrrelevant: Boolean): List<StoredComment> {
        val shown = if (hideIrrelevant) list.filter { dislikes(it._id) <= likes(it._id) } else list
        return when (sort) {
            "oldest" -> shown.sortedBy { it.seq }
            "most_liked" -> shown.sortedWith(compareByDescending<StoredComment> { likes(it._id) }.thenByDescending { it.seq })
            else -> shown.sortedByDescending { it.seq }
        }
    }
}

private const val PAGE = 20

private fun <T> List<T>.page(req: StubServer.Request) = drop(((req.query["page"]?.toIntOrNull() ?: 1) - 1) * PAGE).take(PAGE)

/** The signed-in account's answer, or 401. */
private fun StubServer.signed(req: StubServer.Request, answer: (String) -> StubServer.Response) =
    req.userId?.let(answer) ?: error(401, "unauthorized")

fun StubServer.registerComments() {
    val comments = state.comments
    fun name(id: String) = state.accounts.find(id)?.fullName ?: id

    fun dto(c: StoredComment, viewer: String?) = mapOf(
        "_id" to c._id, "userId" to c.userId, "userName" to name(c.userId), "userAvatar" to state.accounts.find(c.userId)?.profileImage,
        "mangaId" to c.mangaId, "mangaTitle" to c.mangaTitle, "parentId" to c.parentId, "text" to c.text,
        "likes" to comments.likes(c._id), "dislikes" to comments.dislikes(c._id), "repliesCount" to comments.replies(c._id).size,
        "createdAt" to c.createdAt, "isCurrentUserComment" to (viewer == c.userId)
    )

    fun list(list: List<StoredComment>, req: StubServer.Request) =
        json(comments.arrange(list, req.query["sort"], req.query["hideIrrelevant"] == "true").page(req).map { dto(it, req.userId) })

    fun notify(owner: String, actor: String, type: String, subject: StoredComment, replyId: String?) {
        if (owner == actor) return
        val text = name(actor) + when (type) { "reply" -> " ردّ على تعليقك"; "like" -> " أعجبه تعليقك"; else -> " لم يعجبه تعليقك" }
        val n = comments.nextSeq()
        comments.notifications += StoredNotification("n$n", owner, type, text, subject.parentId ?: subject._id, replyId,
            subject.mangaId, subject.mangaTitle, replyId != null, false, System.currentTimeMillis(), n)
    }

    api("GET", "/comments") { req ->
        list(comments.comments.filter { it.parentId == null && it.mangaId == req.query["mangaId"]?.toIntOrNull() }, req)
    }

    api("GET", "/comments/([^/]+)") { req ->
        comments.find(req.groups[0])?.let { json(dto(it, req.userId)) } ?: error(404, "comment not found")
    }

    api("GET", "/comments/([^/]+)/replies") { req ->
        if (comments.find(req.groups[0]) == null) error(404, "comment not found") else list(comments.replies(req.groups[0]), req)
    }

    api("POST", "/comments") { req ->
        signed(req) { user ->
            val body = req.json(Map::class.java)
            val text = (body["text"] as? String)?.trim()
            val parentId = body["parentId"] as? String
            val parent = comments.find(parentId)
            if (text.isNullOrEmpty()) error(400, "empty comment")
            else if (parentId != null && parent == null) error(404, "comment not found")
            else {
                val n = comments.nextSeq()
                val c = StoredComment("c$n", user, parent?.mangaId ?: (body["mangaId"] as? Double)?.toInt(),
                    parent?.mangaTitle ?: body["mangaTitle"] as? String, parent?._id, text, System.currentTimeMillis(), n)
                comments.comments += c
                if (parent != null) notify(parent.userId, user, "reply", parent, c._id)
                json(dto(c, user))
            }
        }
    }

    /** The signed-in owner's comment given to [answer]; 404 or 403 otherwise. */
    fun own(req: StubServer.Request, answer: (StoredComment) -> StubServer.Response) = signed(req) { user ->
        val c = comments.find(req.groups[0])
        if (c == null) error(404, "comment not found") else if (c.userId != user) error(403, "not the comment's owner") else answer(c)
    }

    api("PUT", "/comments/([^/]+)") { req ->
        own(req) { c ->
            val text = (req.json(Map::class.java)["text"] as? String)?.trim()
            if (text.isNullOrEmpty()) error(400, "empty comment") else json(dto(c.apply { this.text = text }, c.userId))
        }
    }

    api("DELETE", "/comments/([^/]+)") { req ->
        own(req) { c ->
            val gone = setOf(c._id) + comments.replies(c._id).map { it._id }
            comments.comments.removeAll { it._id in gone }
            gone.forEach { comments.votes.remove(it) }
            comments.notifications.removeAll { it.commentId in gone || it.replyId in gone }
            json(mapOf("success" to true, "message" to "deleted"))
        }
    }

    api("POST", "/comments/report") { req ->
        signed(req) { user ->
            val body = req.json(Map::class.java)
            val commentId = body["commentId"] as? String
            if (comments.find(commentId) == null) error(404, "comment not found") else {
                comments.reports += StoredReport(commentId, body["reason"] as? String, body["userId"] as? String, user)
                json(mapOf("success" to true, "message" to "reported"))
            }
        }
    }

    api("POST", "/comments/([^/]+)/vote") { req ->
        signed(req) { user ->
            val c = comments.find(req.groups[0])
            val type = (req.json(Map::class.java)["type"] as? Double)?.toInt()
            if (c == null) error(404, "comment not found")
            else if (type != 0 && type != 1) error(400, "type must be 0 (like) or 1 (dislike)")
            else {
                val votes = comments.votes.getOrPut(c._id) { mutableMapOf() }
                // One vote per user and comment: the same vote again takes it back, the other replaces it.
                if (votes[user] == type) votes.remove(user) else {
                    votes[user] = type!!
                    notify(c.userId, user, if (type == 0) "like" else "dislike", c, if (c.parentId != null) c._id else null)
                }
                json(mapOf("success" to true, "message" to "voted"))
            }
        }
    }
}

fun StubServer.registerNotifications() {
    val comments = state.comments
    fun mine(user: String) = comments.notifications.filter { it.ownerId == user }

    api("GET", "/notifications") { req ->
        signed(req) { user ->
            json(mine(user).sortedByDescending { it.seq }.page(req).map { n ->
                mapOf("_id" to n._id, "type" to n.type, "text" to n.text, "commentId" to n.commentId, "replyId" to n.replyId,
                    "mangaId" to n.mangaId, "mangaTitle" to n.mangaTitle, "isReply" to n.isReply, "isRead" to n.isRead, "createdAt" to n.createdAt)
            })
        }
    }

    api("POST", "/notifications/read") { req ->
        signed(req) { user -> mine(user).forEach { it.isRead = true }; json(mapOf("success" to true, "message" to "read")) }
    }

    api("DELETE", "/notifications") { req ->
        signed(req) { user -> comments.notifications.removeAll { it.ownerId == user }; json(mapOf("success" to true, "message" to "deleted")) }
    }
}
