/*
 * Supplies the pager with one UserListFragment per list type, each created with that type under
 * the "listType" argument. The page count and each page's type both come from LIST_TYPES, so the
 * two always stay in step.
 */
package adapter

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.galdedor.mangaslayer.ui.mylist.UserListFragment

/** The "my list" tabs, in the order of R.array.user_list_tabs. */
class BaseUserListPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    override fun getItemCount() = LIST_TYPES.size
    override fun createFragment(position: Int): Fragment =
        UserListFragment().apply { arguments = bundleOf("listType" to LIST_TYPES[position]) }

    companion object {
        val LIST_TYPES = listOf("watching", "will_watch", "watched", "no_watch")
    }
}
