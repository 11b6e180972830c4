/*
 * Pages the user's notifications into a RecyclerView. PagingDataAdapter diffs pages by id and
 * contents, and each holder's bind sets the unread dot, text weight, manga title and relative
 * date. A tap hands the notification to the listener, and withLoaders returns this adapter wrapped
 * in a WrapperAdapter.
 */
package notification

import android.graphics.Typeface
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.data.model.notification.Notification
import wrapper.WrapperAdapter

/** The user's notifications; unread ones carry a dot and bold text. */
class NotificationAdapter(private val listener: NotificationListener) :
    PagingDataAdapter<Notification, NotificationAdapter.Holder>(DIFF) {

    fun withLoaders() = WrapperAdapter(this)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.notification_item, parent, false))

    /**
     * getItem returns null for a placeholder not yet loaded, which bind draws as a blank read row.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(getItem(position))

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        private val unread: View = view.findViewById(R.id.notification_unread)
        private val text: TextView = view.findViewById(R.id.notification_text)
        private val manga: TextView = view.findViewById(R.id.notification_manga)
        private val date: TextView = view.findViewById(R.id.notification_date)

        fun bind(notification: Notification?) {
            val isRead = notification?.isRead ?: true
            unread.visibility = if (isRead) View.INVISIBLE else View.VISIBLE
            text.text = notification?.text
            text.setTypeface(null, if (isRead) Typeface.NORMAL else Typeface.BOLD)
            manga.text = notification?.mangaTitle
            // DateUtils treats createdAt as milliseconds and renders it relative to now, such as
            // "5 minutes ago".
            date.text = notification?.createdAt?.let { DateUtils.getRelativeTimeSpanString(it) }
            // The listener is reset on every bind, so a recycled row opens its current
            // notification; tapping a placeholder does nothing.
            itemView.setOnClickListener { notification?.let { n -> listener.onNotificationClick(it.context, n) } }
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<Notification>() {
            // The same id means the same row, so a changed notification (say, one marked read) is
            // rebound in place rather than removed and inserted.
            override fun areItemsTheSame(oldItem: Notification, newItem: Notification) = oldItem._id == newItem._id
            override fun areContentsTheSame(oldItem: Notification, newItem: Notification) = oldItem == newItem
        }
    }
}
