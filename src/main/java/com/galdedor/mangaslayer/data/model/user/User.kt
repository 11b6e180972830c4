package com.galdedor.mangaslayer.data.model.user

/** The signed-in user, stored as JSON under "user_info". Sign-in sends only email and password. */
data class User(
    val email: String? = null,
    val password: String? = null,
    val _id: String? = null,
    val name: String? = null,
    val profileImage: String? = null,
    val userListStats: List<String>? = null
) {
    fun isValid() = !email.isNullOrBlank() && !password.isNullOrBlank()
}

data class TokenRequest(val idToken: String?)

data class ApiResponse(
    val Authorization: String = "",
    val success: Boolean? = null,
    val messageCode: String? = null,
    val message: String? = null
)

/** One manga in one of the user's lists (type: favorite, recent, watching, will_watch, watched, no_watch, downloads). */
data class UserList(
    val mangaId: Int,
    val type: String?,
    val title: String? = null,
    val poster: String? = null,
    val timeAdded: Long? = null
)

/** The lists a manga is in, for the key "mangaId:code". */
data class StatusItem(val mangaId: Int? = null, val statuses: List<String>? = null)

data class UpdateCover(val profileImage: String? = null)
