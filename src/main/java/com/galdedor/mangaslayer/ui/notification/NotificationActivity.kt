/*
 * Shows the user's notifications as a paged list that can be refreshed by swiping. Paged data from
 * the notification view model is collected only while the activity is started and passed to the
 * adapter. A load-state listener switches between the progress bar, the error view and the
 * empty-list layout. Toolbar menu items mark all notifications read or delete them all.
 */
package com.galdedor.mangaslayer.ui.notification

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.activity.viewModels
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager

import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.ui.mylist.UserViewModel

import f3.BaseActivity

import com.galdedor.mangaslayer.databinding.ActivityNotificationBinding

import kotlinx.coroutines.launch

import notification.NotificationAdapter
import notification.NotificationListener

class NotificationActivity : BaseActivity(4), NotificationListener, MenuProvider {
    private lateinit var binding: ActivityNotificationBinding
    private lateinit var notificationAdapter: NotificationAdapter
    private val notificationViewModel: NotificationViewModel by viewModels()
    private val userViewModel:UserViewModel by viewModels()
    /**
     * Both item ids are checked separately, and the method returns false for every item, including
     * handled ones.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.action_mark_all) {
            // The call runs in lifecycleScope, so it is cancelled if the activity is destroyed
            // first.
            lifecycleScope.launch { notificationViewModel.markAllRead() }
        }
        if (menuItem.itemId == R.id.action_delete_all) {
            lifecycleScope.launch {
                notificationViewModel.deleteAll()
            }
        }
        return false
    }

    override fun onPrepareMenu(menu: Menu) {
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_notifications, menu)
    }

    override fun onMenuClosed(menu: Menu) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        binding = ActivityNotificationBinding.inflate(layoutInflater)
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        notificationAdapter = NotificationAdapter(this)
        lifecycleScope.launch {
            // Collection restarts each time the activity reaches STARTED and is cancelled when it
            // drops below that state. Each restart calls pagedNotifications() again.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                notificationViewModel.pagedNotifications().collect { pagingData ->
                    notificationAdapter.submitData(pagingData)
                }
            }
        }
        binding.notificationRec.apply {
            adapter = notificationAdapter.withLoaders()
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
        }

        setSupportActionBar(binding.toolbar)
        // setSupportActionBar has just installed the toolbar, so the non-null assertion relies on
        // that call.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        supportActionBar?.title=getString(R.string.nav_notification)
        // This runs on every load-state change. It first clears the swipe spinner so the spinner
        // never stays visible after a load.
        notificationAdapter.addLoadStateListener {
            binding.supportRefreshLayout.isRefreshing = false
            // The error view shows only when there are no items. When items are already shown, an
            // error falls through to the last branch, which hides both the error view and the
            // empty layout.
            if (it.refresh is LoadState.Error&&notificationAdapter.itemCount==0){
                binding.errorView.root.visibility = View.VISIBLE
                binding.progressBar.visibility=View.GONE
            }else if(it.refresh is LoadState.Loading){
                binding.progressBar.visibility=View.VISIBLE
                binding.emptyListLayout.root.visibility = View.GONE
                binding.errorView.root.visibility = View.GONE
            }else{
                // The empty layout shows only after a load that is neither loading nor an error
                // leaves zero items.
                binding.emptyListLayout.root.visibility = if (notificationAdapter.itemCount == 0) View.VISIBLE else View.GONE
                binding.errorView.root.visibility = View.GONE
                binding.progressBar.visibility=View.GONE
            }
        }
        // The menu is shown only while the activity is resumed and is removed when the activity is
        // destroyed.
        addMenuProvider(this, this, Lifecycle.State.RESUMED)
        binding.supportRefreshLayout.setOnRefreshListener {
            // The adapter refreshes 1.5 seconds after the swipe. If the activity is destroyed by
            // then, lifecycleScope is already cancelled and the refresh coroutine does not run.
            Handler(Looper.getMainLooper()).postDelayed({
                lifecycleScope.launch {
                    notificationAdapter.refresh()
                }
            }, 1500)
        }

    }

    override fun onSupportNavigateUp(): Boolean {
        // finish() closes this screen before the default up navigation handling runs.
        finish()
        return super.onSupportNavigateUp()
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
