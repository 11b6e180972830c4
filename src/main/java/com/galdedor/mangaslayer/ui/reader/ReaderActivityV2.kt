/*
 * Runs a manga chapter reader. It takes the theme and viewer mode from preferences, reads the
 * manga, chapter and chapter list from the launching intent, and asks the reader view model to
 * load a chapter when no page has been shown yet. A coroutine collects the view model's reader
 * state: it shows a progress dialog while a chapter loads and passes a ready chapter to the
 * current ReaderMode. The viewer reports page turns through onPageChanged, which records reading
 * progress, marks a chapter finished on its last page and updates the seek bar and page labels.
 * setMenuVisible keeps the toolbars, system bars and page indicator in step, and key and motion
 * events reach the mode before the activity.
 */
package com.galdedor.mangaslayer.ui.reader

import android.app.ProgressDialog
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.data.database.entity.ChapterTrackEntity
import com.galdedor.mangaslayer.data.database.entity.MarkedChapterEntity
import com.galdedor.mangaslayer.data.model.manga.MangaDetail
import com.galdedor.mangaslayer.data.model.manga.toUserListMangaEntity
import com.galdedor.mangaslayer.databinding.ReaderActivityBinding
import com.galdedor.mangaslayer.ui.detail.DetailViewModel
import com.galdedor.mangaslayer.ui.mylist.UserViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import timber.log.Timber
import indicator.PageNumberIndicator
import preferences.PreferencesHelper
import loader.PageResult
import loader.PageSelection
import loader.ReaderState
import viewer.ReaderMode
import modes.DefaultMode
import modes.RightToLeftMode
import modes.VerticalMode
import pager.PagerMode
import content.Chapter

@AndroidEntryPoint
class ReaderActivityV2 : AppCompatActivity() {
    /**
     * These view models are scoped to this activity, so they survive configuration changes that
     * recreate it.
     */
    private val readerViewModel by viewModels<ReaderViewModel>()
    private val userViewModel by viewModels<UserViewModel>()
    private val detailViewModel by viewModels<DetailViewModel>()
    private lateinit var binding: ReaderActivityBinding
    /**
     * Holds the active viewer. It stays null until updateReaderMode first runs, is replaced each
     * time that method runs, and is released in onDestroy.
     */
    private var readerMode: ReaderMode? = null
    /**
     * Whether the reader menu is showing. It is written to the saved state and applied again on
     * resume and when focus returns.
     */
    private var menuVisible = false
    /**
     * Only saved and restored together with menuVisible.
     */
    private var ehUtilsVisible = false
    /**
     * Hilt fills this during super.onCreate, so it can be read only after that call.
     */
    @Inject
    lateinit var preferences: PreferencesHelper
    private val gson by lazy { Gson() }
    private var pageNumberIndicator: PageNumberIndicator? = null
    /**
     * Each new dialog replaces the old one only after the old one is dismissed, so at most one is
     * open.
     */
    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme has to be set before inflation so the views pick up its attributes. Value 0
        // gives light, 2 gives dark grey, and any other value, including the default 1, gives
        // dark.
        setTheme(when (preferences.preferenceStore.getInt("pref_reader_theme_key", 1).get()) {
            0 -> R.style.Theme_Reader_Light
            2 -> R.style.Theme_Reader_Dark_Grey
            else -> R.style.Theme_Reader_Dark
        })

        binding = ReaderActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // On API 28 and above in landscape, this lets content draw into the display cutout along
        // the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
            && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        // Bundle getters return 0 defaults for missing keys. These values are null only when the
        // intent has no extras at all.
        val mangaId = intent.extras?.getInt("mangaId")
        val title = intent.extras?.getString("title")
        val chapterNumber = intent.extras?.getFloat("chapterNumber")
        val chapterId = intent.extras?.getLong("chapterId") ?: 0L

        // The "release" extra holds the chapter list as JSON, and a missing extra gives an empty
        // list. The anonymous TypeToken subclass keeps the generic type at runtime, so Gson builds
        // a List<Chapter>.
        val chapterList = intent.extras?.getString("release", null)?.let {
            Gson().fromJson<List<Chapter>>(it, object : TypeToken<List<Chapter>>() {}.type)
        } ?: emptyList()

        if (title != null && chapterNumber != null) {
            binding.toolbar.title = title
        }

        // The state is collected for the whole activity lifecycle, and collection starts before
        // any load is requested below.
        lifecycleScope.launch {
            observeReaderState()
        }

        // A non-null current page means this view model already showed a chapter, so after
        // recreation the load and the "recent" save are skipped.
        if (readerViewModel.mutableCurrentPage.value == null) {
            if (mangaId != null && chapterNumber != null && title != null) {
                lifecycleScope.launch {
                    loadChapter(chapterId, mangaId, chapterList, chapterNumber, title)
                }
               // The "manga" extra is deserialised and stored in the user's list under the
               // "recent" label.
               val manga = Gson().fromJson(
                    intent.extras?.getString("manga"),
                    MangaDetail::class.java
                )
           userViewModel.saveUserListManga(
                manga.toUserListMangaEntity("recent"))

            }
            // Builds the viewer and the wait placeholder before the first state arrives.
            updateReaderMode()

        }

        // The restored flags take effect in the setMenuVisible call further down.
        savedInstanceState?.let {
            menuVisible = it.getBoolean("menuVisible")
            ehUtilsVisible = it.getBoolean("ehUtilsVisible")
        }

        pageNumberIndicator = PageNumberIndicator(this)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { super.onBackPressed() }
        // Pads the bottom menu by the navigation bar height and the header by the status bar
        // height. The insets are then consumed so child views do not apply them again.
        ViewCompat.setOnApplyWindowInsetsListener(binding.readerMenu) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            binding.readerMenuBottom.updatePadding(bottom = bars.bottom)
            binding.header.updatePadding(top = bars.top)
            WindowInsetsCompat.CONSUMED
        }

        // Only drags by the user move the viewer. The progress set in onPageChanged arrives with
        // fromUser false, so it does not feed back into setPage.
        binding.pageSeekbar.setOnSeekBarChangeListener(object : ReaderSeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    readerMode?.setPage(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: ReaderSeekBar) {}
            override fun onStopTrackingTouch(seekBar: ReaderSeekBar) {}
        })

        // Both buttons pass whether the current mode is not right-to-left, leaving the view model
        // to choose the chapter for each side.
        binding.leftChapter.setOnClickListener {
            val isLTR = readerMode !is RightToLeftMode
            readerViewModel.loadPrevious(this, isLTR)
        }
        binding.rightChapter.setOnClickListener {
            val isLTR = readerMode !is RightToLeftMode
            readerViewModel.loadNext(this, isLTR)
        }

        // Applies the restored state, or false on a fresh start, with animation.
        setMenuVisible(menuVisible, true)
        
        // The nav flag is masked before the compare. When the system reveals the bars, for example
        // visibility 0, the result is 0 == 0, so visible becomes true and the menu opens to match.
        window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            val visible = visibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION == 0
            if (visible != menuVisible) {
                setMenuVisible(visible, true)
            }
        }
        
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.reader, menu)
        return true
    }

    /**
     * The mangaId extra is required here, and the dialog receives its own PreferencesHelper built
     * from this context.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val mangaId = intent.extras?.getInt("mangaId")!!
        if (item.itemId == R.id.action_settings) {
            ReaderSettingsDialog(this, PreferencesHelper(this),mangaId ).show()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * collectLatest drops the handling of an older state when a newer one arrives. None of these
     * branches suspend, so each one still runs to completion.
     */
    private suspend fun observeReaderState() {
        readerViewModel.readerStateFlow.collectLatest { state ->
            when (state) {
                is ReaderState.Wait -> {}
                is ReaderState.Loading -> {
                    // updateReaderMode reads the preference again, so a mode chosen since the last
                    // load applies to this chapter.
                    updateReaderMode()
                    progressDialog?.dismiss()
                    progressDialog =  ProgressDialog(this).apply {
                        isIndeterminate = true
                        setMessage(getString(R.string.loading_please_wait))
                        show()
                    }
                }
                is ReaderState.Error -> {
                    // An error only closes the dialog, and nothing else is shown here.
                    progressDialog?.dismiss()
                    progressDialog = null
                }
                is ReaderState.Ready -> {
                    progressDialog?.dismiss()
                    progressDialog = null
                    onChapterLoaded(state)
                }
            }
        }
    }

    /**
     * Hides the placeholder that updateReaderMode started and gives the state to the viewer. The
     * page item must be a Chapter, otherwise the cast throws. invalidateOptionsMenu rebuilds the
     * toolbar menu.
     */
    private fun onChapterLoaded(state: ReaderState.Ready) {
        binding.pleaseWait.isVisible = false
        readerMode?.setChapter(state)
        val chapter = state.page.item as Chapter
        binding.toolbar.subtitle = "الفصل-${chapter.name}"
        invalidateOptionsMenu()
    }

    /**
     * Called by the viewer on every page turn. Progress is only stored on the chapter when the
     * view model holds a page state, but the labels, tracking and seek bar below update either
     * way.
     */
    fun onPageChanged(pageSelection: PageSelection) {
        val state = readerViewModel.mutablePageState.value
        if (state != null) {
            val page = pageSelection.page
            val readingPage = pageSelection.index
            val chapter = page.item as Chapter

            // This position is copied into savedIndex by onSaveInstanceState.
            chapter.currentPage = readingPage
            if (page.pages?.lastIndex == pageSelection.index) {
                Timber.d("Finished reading ${chapter.url}")
            }
            // A selection whose page result differs from the state's page belongs to another
            // chapter, so that chapter is loaded. The load runs in viewModelScope, which outlives
            // this activity.
            if (page != state.page) {
                Timber.d(chapter.url)
                val chapterLoader = readerViewModel.chapterLoader
                if (chapterLoader != null) {
                    Timber.d("Loading ${chapter.url}")
                    readerViewModel.viewModelScope.launch {
                        loadPage(chapterLoader, readerViewModel, page)
                    }
                }
            }
        }

        // A page result without a pages list stops all the updates below.
        val pages = pageSelection.page.pages ?: return
        val mangaId = intent.extras?.getInt("mangaId")!!
        binding.pageNumber.text = "${pageSelection.number}/${pages.size}"
        val chapter = pageSelection.page.item as Chapter
        val chapterId = chapter.id
        // The last index marks the chapter as read under the key "mangaId-chapterId", for example
        // "12-345".
        if (pageSelection.index == pages.size - 1) {
            val markedChapter = MarkedChapterEntity("$mangaId-$chapterId")
            userViewModel.saveMarkedChapter(markedChapter)
        }


        // The stored page is 1-based: index 4 is saved as 5. The last seen chapter per manga is
        // kept as the chapter id and number joined by a hyphen.
        val chapterTrack = ChapterTrackEntity(chapterId, mangaId.toString(), pageSelection.index + 1)
        userViewModel.saveChapterTrack(chapterTrack)
        preferences.sharedPreferences.edit()
            .putString("pref_last_seen_chapter-$mangaId", "$chapterId-${chapter.number}")
            .apply()

        // In right-to-left mode the labels swap, so the current page number sits on the right.
        if (readerMode !is RightToLeftMode) {
            binding.leftPageText.text = pageSelection.number.toString()
            binding.rightPageText.text = pages.size.toString()
        } else {
            binding.rightPageText.text = pageSelection.number.toString()
            binding.leftPageText.text = pages.size.toString()
        }

        // The seek bar runs from 0 to size minus 1 to match the zero-based index: 20 pages give
        // max 19.
        binding.pageSeekbar.max = pages.size.dec()
        binding.pageSeekbar.progress = pageSelection.index
    }

    /**
     * Maps the per-manga preference to a viewer: 2 is right-to-left, 3 is vertical, 4 to 7 are
     * PagerMode with different flag arguments, and any other value is the default mode.
     */
    private fun updateReaderMode() {
        val oldMode = readerMode
        val mangaId = intent.extras?.getInt("mangaId")!!
        val newMode = when (preferences.getReaderMode(mangaId)) {
            2 -> RightToLeftMode(this)
            3 -> VerticalMode(this)

            4 -> PagerMode(this, preferences = preferences)
            5 -> PagerMode(this, false, preferences = preferences)
            6 -> PagerMode(this, true, true, preferences = preferences)
            7 -> PagerMode(this, true, true, true, preferences)

            else -> DefaultMode(this)
        }

        // The old mode is released and its view removed before the new view is added, so the
        // container holds one viewer.
        if (oldMode != null) {
            oldMode.release()
            binding.viewerContainer.removeAllViews()
        }
        readerMode = newMode
        binding.viewerContainer.addView(newMode.getView())
        binding.pageSeekbar.setRTL(newMode is RightToLeftMode)

        // The placeholder fades in here and stays until onChapterLoaded hides it.
        binding.pleaseWait.visibility = View.VISIBLE
        binding.pleaseWait.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_long))

    }

    /**
     * Preloads only chapters that were never started or that failed. Chapters that are loading or
     * loaded are left alone.
     */
    fun validateAndLoadNext(chapter: PageResult) {
        val state = chapter.state
        if (state == PageResult.State.CREATED || state is PageResult.Error) {
            Timber.d("Preloading ${(chapter.item as Chapter).url}")
            preloadChapter(chapter)
        }
    }

    /**
     * Without a chapter loader this returns silently. Otherwise the fetch runs on the IO
     * dispatcher in the view model's scope.
     */
    private fun preloadChapter(chapter: PageResult) {
        val pageLoader = readerViewModel.chapterLoader ?: return
        readerViewModel.viewModelScope.launch(Dispatchers.IO) {
            fetchPage(pageLoader, readerViewModel, chapter)
        }
    }

    /**
     * Stores the current page index on the page result and the chapter number in the
     * SavedStateHandle, so both survive process death.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("menuVisible", menuVisible)
        outState.putBoolean("ehUtilsVisible", ehUtilsVisible)
        val state = readerViewModel.mutablePageState.value
        state?.page?.let { page ->
            val chapter = page.item as Chapter
            page.savedIndex = chapter.currentPage
            readerViewModel.savedStateHandle["chapterNumber"] = chapter.number
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * The system can reset the UI flags on resume or focus change, so the current state is applied
     * again without animation.
     */
    override fun onResume() {
        super.onResume()
        setMenuVisible(menuVisible, false)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            setMenuVisible(menuVisible, false)
        }
    }

   /**
    * Sets the system UI flags, the toolbars and the page indicator together from one flag. When
    * the fullscreen preference is off, the system bars stay plainly visible in both states.
    */
   fun setMenuVisible(menuVisible: Boolean, animate: Boolean) {
        this.menuVisible = menuVisible
        if (menuVisible) {
            if (preferences.preferenceStore.getBoolean("fullscreen", true).get()) {
                window.decorView.systemUiVisibility = (
                        // Set the content to appear under the system bars so that the
                        // content doesn't resize when the system bars hide and show.
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            } else {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            }
            // The menu container becomes visible first so the enter animations have something to
            // play in.
            binding.readerMenu.isVisible = true
            if (animate) {
                val toolbarAnim = AnimationUtils.loadAnimation(this, R.anim.enter_from_top)
                toolbarAnim.setAnimationListener(object : ReaderAnimationListener() {
                    // The header is shown only when its enter animation starts.
                    override fun onAnimationStart(animation: Animation) {
                        binding.header.isVisible = true
                    }
                })
                binding.header.startAnimation(toolbarAnim)
                val bottomToolbarAnim = AnimationUtils.loadAnimation(this, R.anim.enter_from_bottom)
                binding.readerMenuBottom.startAnimation(bottomToolbarAnim)

            }
            // The page indicator is shown opposite the menu, and only when its preference is on.
            if (preferences.preferenceStore.getBoolean("pref_show_page_number_key", true).get()) {
                pageNumberIndicator?.setVisible(false)
            }
        } else {
            // Hiding uses sticky immersive mode, so bars revealed by a swipe hide again by
            // themselves.
            if (preferences.preferenceStore.getBoolean("fullscreen", true).get()) {
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

                        // Hide the nav bar and status bar
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

            } else {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            }
            if (animate) {
                val toolbarAnim = AnimationUtils.loadAnimation(this, R.anim.exit_to_top)
                toolbarAnim.setAnimationListener(object : ReaderAnimationListener() {
                    // The menu container is hidden only after the exit animation ends, so the
                    // animation stays visible.
                    override fun onAnimationEnd(animation: Animation) {
                        binding.readerMenu.isVisible = false
                    }
                })
                binding.header.startAnimation(toolbarAnim)
                val bottomToolbarAnim = AnimationUtils.loadAnimation(this, R.anim.exit_to_bottom)
                binding.readerMenuBottom.startAnimation(bottomToolbarAnim)

            }
            if (preferences.preferenceStore.getBoolean("pref_show_page_number_key", true).get()) {
                pageNumberIndicator?.setVisible(true)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Releases the viewer and dismisses any open dialog, so neither outlives the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        readerMode?.release()
        readerMode = null
        pageNumberIndicator = null
        progressDialog?.dismiss()
        progressDialog = null
        // Drops the statically held reader reference
        readerSession = null
    }

    /**
     * The mode handles the event first, and the activity's default handling runs when the mode is
     * null or returns false.
     */
    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean {
        return readerMode?.onGenericMotionEvent(event) == true || super.dispatchGenericMotionEvent(event)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return readerMode?.onKeyEvent(event) == true || super.dispatchKeyEvent(event)
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}
