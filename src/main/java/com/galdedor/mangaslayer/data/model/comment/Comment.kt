/*
 * Payloads of the comment API: a comment as returned, a report against one, the body for posting
 * or editing, and the body for a vote.
 */
package com.galdedor.mangaslayer.data.model.comment

/**
 * likes, dislikes and repliesCount default to 0, isCurrentUserComment to false, and every other
 * field to null.
 */
data class CommentDto(
    val _id: String? = null,
    val userId: String? = null,
    val userName: String? = null,
    val userAvatar: String? = null,
    val mangaId: Int? = null,
    val mangaTitle: String? = null,
    val parentId: String? = null,
    val text: String? = null,
    val likes: Int = 0,
    val dislikes: Int = 0,
    val repliesCount: Int = 0,
    val createdAt: Long? = null,
    val isCurrentUserComment: Boolean = false
)

/**
 * Names the reported comment, the reason and the reporting user.
 */
data class CommentReport(val commentId: String?, val reason: String?, val userId: String?)

/** A new comment or reply (parentId set), or an edit of text. */
data class CommentBody(val mangaId: Int?, val mangaTitle: String?, val text: String?, val parentId: String? = null)

/** type 0 like, 1 dislike. */
data class VoteBody(val type: Int, val mangaId: Int?, val userId: String?, val mangaTitle: String?, val isReply: Boolean)
