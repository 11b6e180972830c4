package notification

import android.content.Context
import android.content.Intent
import com.galdedor.mangaslayer.data.model.notification.Notification
import com.galdedor.mangaslayer.ui.comment.CommentActivity

/** What a notification row does when tapped; by default a comment notification opens its comment. */
interface NotificationListener {

    /**
     * Opens CommentActivity on the notified comment. A new reply shows the comment with that reply;
     * a vote on one of the user's replies opens the comment's replies. The manga id and title go
     * under both names the comment screens read.
     */
    fun onNotificationClick(context: Context, notification: Notification) {
        if (notification.commentId == null) return
        context.startActivity(
            Intent(context, CommentActivity::class.java)
                .putExtra("is_from_notification", true)
                .putExtra("comment_id", notification.commentId)
                .putExtra("reply_id", notification.replyId)
                .putExtra("manga_id", notification.mangaId ?: -1)
                .putExtra("mangaId", notification.mangaId ?: -1)
                .putExtra("manga_title", notification.mangaTitle)
                .putExtra("mangaTitle", notification.mangaTitle)
                .putExtra("is_reply", notification.type == "reply")
                .putExtra("is_reply_like_dislike", notification.isReply && notification.type != "reply")
        )
    }
}
