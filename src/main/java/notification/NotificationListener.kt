package notification

import android.content.Context
import android.content.Intent
import com.galdedor.mangaslayer.data.model.notification.Notification
import com.galdedor.mangaslayer.ui.comment.CommentActivity

/** A tapped notification opens its comment (with the reply it names); a vote on a reply opens the replies. */
interface NotificationListener {
    fun onNotificationClick(context: Context, notification: Notification) {
        if (notification.commentId == null) return
        // The comment screens read the manga id and title under both names.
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
