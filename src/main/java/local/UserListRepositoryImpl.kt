/*
 * Each PagingSource handed out is tracked until it is invalidated, so invalidate and sync can
 * reload every open list. A source adds a Room observer on its first load and removes it when
 * invalidated. Its offset-0 load pulls the account's list first. The rows that pull writes
 * invalidate the table and so the source itself, and pull writes only changed rows, so the cycle
 * stops. Every server call goes through remote, which logs failures, keeps local data and rethrows
 * cancellation.
 */
package local

import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.room.InvalidationTracker
import com.galdedor.mangaslayer.data.database.UserDatabase
import com.galdedor.mangaslayer.data.database.entity.ChapterTrackEntity
import com.galdedor.mangaslayer.data.database.entity.MarkedChapterEntity
import com.galdedor.mangaslayer.data.database.entity.UserListMangaEntity
import com.galdedor.mangaslayer.data.model.user.UserList
import kotlinx.coroutines.CancellationException
import preferences.PreferencesHelper
import repository.MangaRepository
import repository.UserListRepository
import timber.log.Timber
import utils.listTypeCodes

/**
 * The user's lists, chapter marks and reading progress in Room; an open list reloads when user_list
 * changes. Signed in, a list's first page first adds the account's entries to Room, and additions
 * and deletions go to the API too ("downloads" stays local).
 */
class UserListRepositoryImpl(
    private val userDatabase: UserDatabase,
    private val mangaRepository: MangaRepository,
    private val preferencesHelper: PreferencesHelper
) : UserListRepository {

    /**
     * A getter, so the DAO is fetched from the database on each use.
     */
    private val dao get() = userDatabase.userListDao()
    /**
     * Read and changed only inside synchronized(sources), since sources are added and removed from
     * different callers.
     */
    private val sources = mutableSetOf<PagingSource<*, *>>()
    private val signedIn get() = !preferencesHelper.getToken().isNullOrBlank()

    override fun getUserList(type: String): PagingSource<Int, UserList> {
        val source = UserListPagingSource(type)
        synchronized(sources) { sources += source }
        // Removing the source when it is invalidated keeps the set to live sources only.
        source.registerInvalidatedCallback { synchronized(sources) { sources -= source } }
        return source
    }

    /**
     * Copies the set under the lock and invalidates outside it, because each invalidation callback
     * removes its source from the set.
     */
    fun invalidate() = synchronized(sources) { sources.toList() }.forEach { it.invalidate() }

    suspend fun save(entry: UserListMangaEntity) {
        // The local insert comes first, so a failed server call still leaves the entry.
        dao.insertAll(listOf(entry))
        if (signedIn && entry.type != DOWNLOADS) remote("add") {
            mangaRepository.api.addToList(UserList(entry.mangaId, entry.type, entry.title, entry.poster, entry.timeAdded))
        }
    }

    /** The account first: the reload the local delete causes pulls the account's lists again. */
    suspend fun delete(entries: List<UserList>) {
        val remoteEntries = entries.filter { it.type != DOWNLOADS }
        // "downloads" entries are left out of the server call.
        if (signedIn && remoteEntries.isNotEmpty()) remote("delete") { mangaRepository.api.deleteFromList(remoteEntries) }
        // Deletes one batch per type, and a null type becomes "". For example, two favorites and
        // one download give two delete calls.
        entries.groupBy { it.type.orEmpty() }.forEach { (type, items) -> dao.delete(type, items.map { it.mangaId }) }
    }

    /** Sends every local entry to the account ("mangaId:code"), then reloads the lists. */
    suspend fun sync() {
        if (signedIn) remote("sync") {
            // Entries whose type has no code are skipped; manga 42 with code c gives "42:c".
            val statuses = dao.getAll().mapNotNull { e -> listTypeCodes[e.type]?.let { "${e.mangaId}:$it" } }
            // The token was non-blank when signedIn was read.
            mangaRepository.api.updateUserList(preferencesHelper.getToken()!!, statuses)
        }
        // The lists reload even when signed out or when sync fails.
        invalidate()
    }

    suspend fun markChapters(chapters: List<MarkedChapterEntity>) = dao.markChapters(chapters)

    suspend fun deleteMarks(ids: List<String>) = dao.deleteMarks(ids)

    suspend fun saveChapterTrack(track: ChapterTrackEntity) = dao.saveChapterTrack(track)

    /** Writes only what differs, so the reload this causes settles. */
    private suspend fun pull(type: String) {
        val remote = mutableListOf<UserList>()
        var page = 1
        do {
            // Requests pages 1, 2, and so on, and stops at the first page shorter than PAGE_SIZE;
            // 45 items take three calls, while exactly 40 take a fourth call that returns nothing.
            val items = mangaRepository.api.getUserList(type, page++)
            remote += items
        } while (items.size >= PAGE_SIZE)
        // This type's local rows, keyed by manga id.
        val local = dao.getAll().filter { it.type == type }.associateBy { it.mangaId }
        val changed = remote.map { r ->
            val old = local[r.mangaId]
            // Server fields win, a null falls back to the local row, and a missing time falls back
            // to now; rows absent on the server are left in place.
            UserListMangaEntity(r.mangaId, type, r.title ?: old?.title, r.poster ?: old?.poster, r.timeAdded ?: old?.timeAdded ?: System.currentTimeMillis())
        }.filter { it != local[it.mangaId] }
        if (changed.isNotEmpty()) dao.insertAll(changed)
    }

    private suspend fun remote(what: String, call: suspend () -> Unit) {
        try {
            call()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.w(e, "list $what failed; the local lists are kept")
        }
    }

    private inner class UserListPagingSource(private val type: String) : PagingSource<Int, UserList>() {
        /**
         * Any change to the user_list table invalidates this source.
         */
        private val observer = object : InvalidationTracker.Observer(arrayOf("user_list")) {
            override fun onInvalidated(tables: Set<String>) = this@UserListPagingSource.invalidate()
        }
        /**
         * Makes sure the observer is added only once per source.
         */
        private var observing = false

        /**
         * A null refresh key makes a refresh start at offset 0.
         */
        override fun getRefreshKey(state: PagingState<Int, UserList>): Int? = null

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, UserList> {
            val offset = params.key ?: 0
            return try {
                if (!observing) {
                    observing = true
                    userDatabase.invalidationTracker.addObserver(observer)
                    // Removes the observer once this source is invalidated.
                    registerInvalidatedCallback { userDatabase.invalidationTracker.removeObserver(observer) }
                }
                // Only the first page pulls, and because it runs inside remote, a failed pull
                // still lets the local rows load.
                if (offset == 0 && signedIn && type != DOWNLOADS) remote("pull") { pull(type) }
                val rows = dao.getPage(type, params.loadSize, offset)
                LoadResult.Page(
                    rows.map { UserList(it.mangaId, it.type, it.title, it.poster, it.timeAdded) },
                    prevKey = null,
                    nextKey = if (rows.size < params.loadSize) null else offset + rows.size
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Any other failure becomes an error page instead of a crash.
                LoadResult.Error(e)
            }
        }
    }

    companion object {
        const val DOWNLOADS = "downloads"
        /**
         * A remote page shorter than this is taken as the last one.
         */
        const val PAGE_SIZE = 20
    }
}
