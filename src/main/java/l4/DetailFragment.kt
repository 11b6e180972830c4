/*
 * Shows the manga named by the activity's extras and publishes its detail to the shared
 * DetailViewModel, which the chapters and statistics tabs observe. A downloaded manga comes from
 * getLocalMangaDetail. Any other manga is collected from getMangaDetail by slug, or by id when
 * there is no slug, and its loading and error states are rendered until a detail exists.
 * showDetail redraws the views on each published detail. Adding to a list writes to the database
 * first and then to the API when signed in.
 */
package l4

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import adapter.imageHeaders
import adapter.imageUrl
import api.MangaApi
import com.bumptech.glide.Glide
import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.data.database.UserDatabase
import com.galdedor.mangaslayer.data.model.manga.MangaDetail
import com.galdedor.mangaslayer.data.model.manga.toUserListMangaEntity
import com.galdedor.mangaslayer.data.model.user.UserList
import com.galdedor.mangaslayer.ui.comment.CommentActivity
import com.galdedor.mangaslayer.ui.detail.DetailViewModel
import com.galdedor.mangaslayer.ui.detail.MangaDetailState
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import kotlinx.coroutines.launch
import preferences.PreferencesHelper
import utils.toast
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/** The details tab of the manga the activity's extras name (a downloaded one is read from the device): add to a list, open comments. */
class DetailFragment : Fragment() {
    private val viewModel by activityViewModels<DetailViewModel>()
    private val preferencesHelper: PreferencesHelper = Injekt.get()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val extras = requireActivity().intent.extras
        // Is -1 when there is no extra.
        val mangaId = extras?.getInt("mangaId", -1) ?: -1
        val slug = extras?.getString("slug")
        val mangaTitle = extras?.getString("mangaTitle").orEmpty()
        val listType = extras?.getString("listType").orEmpty()

        // Downloads are read from the device, so they get no retry button.
        view.findViewById<Button>(R.id.detail_retry).isVisible = listType != "downloads"
        view.findViewById<Button>(R.id.detail_retry).setOnClickListener {
            // A slug is preferred over the numeric id.
            viewModel.retryGetMangaDetail(slug ?: mangaId, mangaTitle, retry = true)
        }
        // Observing first means a detail that is already published shows at once when the view is
        // recreated.
        viewModel.getMangaDetailLiveData().observe(viewLifecycleOwner) { showDetail(view, it) }

        // A published detail means it was already loaded, so no load starts.
        if (viewModel.getMangaDetailLiveData().value != null) return
        if (listType == "downloads") {
            // A null result means the manga isn't on the device, and an error is shown.
            viewModel.getLocalMangaDetail(mangaId).observe(viewLifecycleOwner) { detail ->
                if (detail != null) viewModel.publishMangaDetail(detail)
                else render(view, MangaDetailState(isError = true, error = getString(R.string.manga_not_downloaded)))
            }
        } else {
            viewLifecycleOwner.lifecycleScope.launch {
                viewModel.getMangaDetail(slug ?: mangaId).collect { state ->
                    render(view, state)
                    // Skips publishing a detail equal to the one already held.
                    state.mangaDetail?.let { if (viewModel.getMangaDetailLiveData().value != it) viewModel.publishMangaDetail(it) }
                }
            }
        }
    }

    private fun render(view: View, state: MangaDetailState) {
        // Once a detail is shown, later loading or error states, for example from a retry, don't
        // cover it.
        val shown = viewModel.getMangaDetailLiveData().value != null
        view.findViewById<View>(R.id.detail_loading).isVisible = state.isLoading && !shown
        view.findViewById<View>(R.id.detail_error).isVisible = state.isError && !shown
        view.findViewById<TextView>(R.id.detail_error_text).text = state.error
    }

    private fun showDetail(view: View, detail: MangaDetail) {
        view.findViewById<View>(R.id.detail_loading).isVisible = false
        view.findViewById<View>(R.id.detail_error).isVisible = false
        view.findViewById<View>(R.id.detail_content).isVisible = true

        val poster = view.findViewById<ImageView>(R.id.detail_poster)
        // Uses the same cookie and user agent headers as the lists, with the placeholder shown
        // while loading and on failure.
        Glide.with(poster)
            .load(imageHeaders(preferencesHelper.getCookies().orEmpty(), preferencesHelper.preferences).imageUrl(detail.poster))
            .placeholder(R.drawable.cover_placeholder)
            .error(R.drawable.cover_placeholder)
            .into(poster)
        view.findViewById<TextView>(R.id.detail_title).text = detail.title
        // Each row is a label and a value, and blank values are dropped; with rating null and
        // status "ongoing" only the status row appears, and a writer equal to the artists is
        // listed once.
        view.findViewById<TextView>(R.id.detail_info).text = listOf(
            R.string.manga_other_names to detail.otherNames,
            R.string.manga_detail_rating to detail.rating?.toString(),
            R.string.manga_status to detail.status,
            R.string.manga_type to detail.type,
            R.string.manga_release to detail.releaseDate,
            R.string.manga_writer to listOfNotNull(detail.writer, detail.artists).distinct().joinToString("، ")
        ).filter { !it.second.isNullOrBlank() }.joinToString("\n") { getString(it.first, it.second) }
        view.findViewById<TextView>(R.id.detail_overview).text = detail.overview

        val genres = view.findViewById<ChipGroup>(R.id.detail_genres)
        // Cleared first so a republished detail doesn't add duplicate chips.
        genres.removeAllViews()
        detail.genres.orEmpty().forEach { genre -> genres.addView(Chip(requireContext()).apply { text = genre }) }

        view.findViewById<Button>(R.id.detail_add_to_list).setOnClickListener { chooseList(detail) }
        view.findViewById<Button>(R.id.detail_comments).setOnClickListener {
            // The title is sent under both "mangaTitle" and "manga_title".
            startActivity(
                Intent(requireContext(), CommentActivity::class.java)
                    .putExtra("mangaId", detail._id)
                    .putExtra("mangaTitle", detail.title)
                    .putExtra("manga_title", detail.title)
            )
        }
    }

    /** On the device, and on the server when signed in. */
    private fun chooseList(detail: MangaDetail) {
        // The chosen position indexes LIST_TYPES, so manga_user_list_names must list the same five
        // lists in the same order.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.manga_add_to_list)
            .setItems(R.array.manga_user_list_names) { _, which ->
                val type = LIST_TYPES[which]
                viewLifecycleOwner.lifecycleScope.launch {
                    // The local insert happens whether or not the server call later succeeds.
                    Injekt.get<UserDatabase>().userListDao().insertAll(listOf(detail.toUserListMangaEntity(type)))
                    // Counts as synced when signed out, since there is nothing to send, or when
                    // the API call succeeds; a failure leaves the local entry in place.
                    val synced = preferencesHelper.getToken().isNullOrBlank() || runCatching {
                        Injekt.get<MangaApi>().addToList(UserList(detail._id, type, detail.title, detail.poster, System.currentTimeMillis()))
                    }.isSuccess
                    context?.toast(if (synced) R.string.manga_added_to_list else R.string.manga_list_sync_failed)
                }
            }
            .show()
    }

    companion object {
        /**
         * The order matches the positions in the list-name dialog.
         */
        val LIST_TYPES = listOf("watching", "will_watch", "watched", "no_watch", "favorite")
    }
}
