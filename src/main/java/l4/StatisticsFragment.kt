/*
 * Fetches the statistics once for the published detail and stores them in the shared view model. A
 * second observer renders whatever stats the view model holds, so a recreated view reuses them
 * without fetching again.
 */
package l4

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import api.MangaApi
import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.ui.detail.DetailViewModel
import kotlinx.coroutines.launch
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/** The statistics tab: users per list and the comment count. */
class StatisticsFragment : Fragment() {
    private val viewModel by activityViewModels<DetailViewModel>()
    private var requested = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_statistics, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Skips the fetch when this fragment has already requested stats or the view model already
        // has them.
        viewModel.getMangaDetailLiveData().observe(viewLifecycleOwner) { detail ->
            if (requested || viewModel.getMangaStatsLiveData().value != null) return@observe
            requested = true
            viewLifecycleOwner.lifecycleScope.launch {
                // Any failure becomes null, which shows the error view.
                val stats = runCatching { Injekt.get<MangaApi>().getMangaStats(detail._id) }.getOrNull()
                view.findViewById<View>(R.id.stats_loading).isVisible = false
                view.findViewById<View>(R.id.stats_error).isVisible = stats == null
                // Null is published as well; the stats observer ignores it.
                viewModel.publishMangaStats(stats)
            }
        }
        viewModel.getMangaStatsLiveData().observe(viewLifecycleOwner) { stats ->
            if (stats == null) return@observe
            view.findViewById<View>(R.id.stats_loading).isVisible = false
            view.findViewById<TextView>(R.id.stats_content).apply {
                isVisible = true
                // One line for each list count, then the comment count.
                text = listOf(
                    getString(R.string.manga_stats_favorite, stats.favorite),
                    getString(R.string.manga_stats_watching, stats.watching),
                    getString(R.string.manga_stats_will_watch, stats.willWatch),
                    getString(R.string.manga_stats_watched, stats.watched),
                    getString(R.string.manga_stats_no_watch, stats.noWatch),
                    getString(R.string.manga_stats_comments, stats.comments)
                ).joinToString("\n")
            }
        }
    }
}
