/*
 * Binds paged CommentDto items into comment_item rows and forwards every tap to an
 * OnCommentActionListener. Expansion state lives in the adapter's id set rather than in views, so
 * recycled holders read it afresh on each bind. toggleExpanded edits the set and rebinds only the
 * affected row. The delete callback receives the row's ViewFlipper, which lets the listener switch
 * that row's display, and bind resets it.
 */
package commentlist

import android.content.SharedPreferences
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.data.model.comment.CommentDto
import utils.loadImage

/** Paged comments, or a comment and its replies. In reply mode (a notification about a reply) no row offers replies. */
class CommentAdapter(
    private val listener: OnCommentActionListener,
    private val preference: SharedPreferences,
    private val isReplyMode: Boolean
) : PagingDataAdapter<CommentDto, CommentAdapter.CommentViewHolder>(DIFF) {

    /** Ids of the comments whose whole text is shown. */
    private val expanded = mutableSetOf<String>()

    /** The two comment screens name the vote and replies callbacks differently; each name defaults to the other. */
    interface OnCommentActionListener {
        fun onDeleteComment(comment: CommentDto?, flipper: ViewFlipper?)
        fun onCommentClick(comment: CommentDto?)
        fun onMoreOptionsClick(comment: CommentDto?, view: View)
        fun onLikeClick(comment: CommentDto?, view: View) {}
        fun onDislikeClick(comment: CommentDto?, view: View) {}
        fun onRepliesClick(comment: CommentDto?) {}
        // Unless a screen overrides it, onLikeComment forwards to onLikeClick, whose default does
        // nothing, so a listener that overrides neither ignores the tap.
        fun onLikeComment(comment: CommentDto?, likeButton: View) = onLikeClick(comment, likeButton)
        fun onDislikeComment(comment: CommentDto?, dislikeButton: View) = onDislikeClick(comment, dislikeButton)
        fun onReplyComment(reply: CommentDto?) = onRepliesClick(reply)
    }

    fun toggleExpanded(comment: CommentDto?) {
        val id = comment?._id ?: return
        // remove returns false when the id was absent, so one call flips the state: collapsed "a"
        // becomes expanded, and a second call collapses it again.
        if (!expanded.remove(id)) expanded.add(id)
        // Searches only the items already loaded. A comment not in the snapshot keeps its new
        // state for its next bind.
        val position = snapshot().indexOfFirst { it?._id == id }
        if (position != -1) notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CommentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.comment_item, parent, false))

    /**
     * getItem can return null for a placeholder, hence a nullable bind.
     */
    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) = holder.bind(getItem(position))

    inner class CommentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val flipper: ViewFlipper = view.findViewById(R.id.comment_flipper)
        private val avatar: ImageView = view.findViewById(R.id.comment_avatar)
        private val userName: TextView = view.findViewById(R.id.comment_user_name)
        private val date: TextView = view.findViewById(R.id.comment_date)
        private val text: TextView = view.findViewById(R.id.comment_text)
        private val like: TextView = view.findViewById(R.id.comment_like)
        private val dislike: TextView = view.findViewById(R.id.comment_dislike)
        private val replies: TextView = view.findViewById(R.id.comment_replies)
        private val delete: View = view.findViewById(R.id.comment_delete)
        private val more: View = view.findViewById(R.id.comment_more)

        fun bind(comment: CommentDto?) {
            // A recycled row may still show a deletion's progress.
            flipper.displayedChild = 0
            // Falls back to the user id when there is no name.
            userName.text = comment?.userName ?: comment?.userId
            avatar.loadImage(comment?.userAvatar)
            if (comment?.userAvatar == null) avatar.setImageResource(R.drawable.ic_comment_avatar)
            date.text = comment?.createdAt?.let { DateUtils.getRelativeTimeSpanString(it) }
            text.text = comment?.text
            // Collapsed comments show at most 6 lines. A null comment is never in the set, so it
            // also shows 6.
            text.maxLines = if (comment?._id in expanded) Int.MAX_VALUE else 6
            like.text = (comment?.likes ?: 0).toString()
            dislike.text = (comment?.dislikes ?: 0).toString()
            replies.text = itemView.context.getString(R.string.comment_replies_count, comment?.repliesCount ?: 0)
            // Replies are offered only on top-level comments (no parentId) and never in reply
            // mode.
            replies.visibility = if (!isReplyMode && comment?.parentId == null) View.VISIBLE else View.GONE
            delete.visibility = if (comment?.isCurrentUserComment == true) View.VISIBLE else View.GONE

            // Listeners are set on every bind and capture this row's comment, because holders are
            // reused for other items.
            itemView.setOnClickListener { listener.onCommentClick(comment) }
            like.setOnClickListener { listener.onLikeComment(comment, it) }
            dislike.setOnClickListener { listener.onDislikeComment(comment, it) }
            replies.setOnClickListener { listener.onReplyComment(comment) }
            more.setOnClickListener { listener.onMoreOptionsClick(comment, it) }
            delete.setOnClickListener { listener.onDeleteComment(comment, flipper) }
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<CommentDto>() {
            // The same _id means the same row; comparing contents with == decides whether that row
            // is rebound.
            override fun areItemsTheSame(oldItem: CommentDto, newItem: CommentDto) = oldItem._id == newItem._id
            override fun areContentsTheSame(oldItem: CommentDto, newItem: CommentDto) = oldItem == newItem
        }
    }
}
