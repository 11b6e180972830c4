package com.galdedor.mangaslayer.data.model.notification

/** A notification about a reply to, or a vote on, one of the user's comments. */
data class Notification(
    val _id: String? = null,
    val type: String? = null,
    val text: String? = null,
    val commentId: String? = null,
    val replyId: String? = null,
    val mangaId: Int? = null,
    val mangaTitle: String? = null,
    val isReply: Boolean = false,
    val isRead: Boolean = false,
    val createdAt: Long? = null
)
