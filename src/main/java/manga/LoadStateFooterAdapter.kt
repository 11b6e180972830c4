/*
 * Renders a paged list's append state as one footer row: LoadStateAdapter creates the holder and
 * rebinds it as the state changes, and bind shows or hides the views to match. The retry button is
 * wired once, to the callback passed in.
 */
package manga

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import androidx.recyclerview.widget.RecyclerView
import com.galdedor.mangaslayer.R

/** A paged list's footer: a spinner, or the error with retry. */
class LoadStateFooterAdapter(private val retry: () -> Unit) : LoadStateAdapter<LoadStateFooterAdapter.FooterViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): FooterViewHolder =
        FooterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_load_state_footer, parent, false))

    /**
     * By default LoadStateAdapter shows this row only while loading or on error; a NotLoading
     * state reaching bind would hide every view.
     */
    override fun onBindViewHolder(holder: FooterViewHolder, loadState: LoadState) = holder.bind(loadState)

    inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val progress: ProgressBar = view.findViewById(R.id.footer_progress)
        private val error: TextView = view.findViewById(R.id.footer_error)
        private val retryButton: Button = view.findViewById(R.id.footer_retry)

        init {
            // Wired once per holder; bind changes only visibility and text, so the listener
            // survives rebinding.
            retryButton.setOnClickListener { retry() }
        }

        fun bind(loadState: LoadState) {
            progress.isVisible = loadState is LoadState.Loading
            error.isVisible = loadState is LoadState.Error
            retryButton.isVisible = loadState is LoadState.Error
            if (loadState is LoadState.Error) {
                // An error with no message falls back to the generic load-error string.
                error.text = loadState.error.localizedMessage ?: itemView.context.getString(R.string.manga_load_error)
            }
        }
    }
}
