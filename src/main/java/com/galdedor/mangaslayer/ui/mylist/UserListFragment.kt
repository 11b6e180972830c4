/*
 * Shows one user list as a paged grid and lets the user select entries in order to delete them.
 * The list comes from the current navigation destination or from a "listType" argument.
 * onCreateView wires the adapter and starts a one-off list update through the repository API. It
 * also feeds the view model's paged flow for listType into the adapter and binds swipe refresh.
 * Item taps go through toggleSelection, which opens an ActionMode whose callbacks are this
 * fragment, and ending that mode clears the adapter's selection. The column count follows the
 * "grid" preference and is reapplied on every load-state change and by the grid/list menu action.
 */
package com.galdedor.mangaslayer.ui.mylist

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.util.SparseBooleanArray
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import adapter.UserListAdapter
import androidx.annotation.StringRes
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.paging.LoadState
import androidx.recyclerview.widget.GridLayoutManager
import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.data.model.user.ApiResponse
import com.galdedor.mangaslayer.databinding.FragmentUserListBinding
import com.galdedor.mangaslayer.ui.download.DownloadViewModel
import dagger.hilt.android.AndroidEntryPoint
import preferences.PreferencesHelper
import image.ImageLoader
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@AndroidEntryPoint
class UserListFragment : Fragment(), MenuProvider, ActionMode.Callback
{

    // Activity-scoped, so the same instance is shared with other fragments of this activity and
    // outlives this fragment's view.
    private val viewModel: UserViewModel by activityViewModels()

    // Initialize the DownloadViewModel
    private val downloadViewModel: DownloadViewModel by activityViewModels()

    // Null until onCreateView resolves it from the destination id or the "listType" argument.
    private var listType: String? = null

    // Assigned in onCreateView before updateGridLayout first runs, since that method reads it.
    private lateinit var gridLayoutManager: GridLayoutManager

    @Inject
    lateinit var preferences: SharedPreferences

    private var _binding: FragmentUserListBinding? = null

    private val binding get() = _binding!!

    @Inject
    lateinit var preferencesHelper: PreferencesHelper

    private lateinit var imageLoader: ImageLoader

    private lateinit var userListAdapter: UserListAdapter

    // Non-null only while selection mode is open; onDestroyActionMode resets it so the next tap
    // opens a new mode.
    private var actionMode: ActionMode? = null

    private companion object{
        /**
         * First adapter position, used as the start of the range refresh and of the select-all
         * loop.
         */
        const val DEFAULT_INT = 0
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = FragmentUserListBinding.inflate(inflater, container, false)

        imageLoader = ImageLoader(requireContext())

        // getToken() must return a value here, otherwise the !! throws before any view is set up.
        val listColumnsType = PreferencesHelper.toListType(preferencesHelper.getToken()!!)

        val columnCount = resources.getInteger(R.integer.gallery_columns)

        gridLayoutManager = GridLayoutManager(activity, columnCount)

        userListAdapter = UserListAdapter(gridLayoutManager, listColumnsType)
        binding.recyclerView.layoutManager = gridLayoutManager
        binding.recyclerView.adapter = userListAdapter

        // Sends an update with an empty status list; on success the adapter is refreshed from
        // inside loadUserList.
        lifecycleScope.launch {
            loadUserList(preferencesHelper.getToken()!!, listOf())
        }

        userListAdapter.onItemClick = { pos ->
            toggleSelection(pos)
        }

        // Tied to the view lifecycle, so the provider is removed when the view is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.CREATED)


        updateGridLayout()

        val navHost =
            activity?.supportFragmentManager?.findFragmentById(R.id.nav_host_fragment_content_main) as? NavHostFragment

        val currentDestinationId = navHost?.navController?.currentDestination?.id

        // Three drawer destinations map to fixed list keys, and any other destination uses the
        // argument. If that argument is missing, listType stays null and the !! below throws.
        listType = when(currentDestinationId){
            R.id.nav_my_favourites -> {
                "favorite"
            }

            R.id.nav_my_history -> {
                "recent"
            }

            R.id.nav_drawer_downloaded -> {
                "downloads"
            }

            else -> {
                arguments?.getString("listType")
            }
        }

        // The swipe indicator stays on exactly while the adapter's refresh load state is Loading.
        viewLifecycleOwner.lifecycleScope.launch {
            userListAdapter.loadStateFlow.collectLatest { loadStates ->
                binding.swipeRefresh.isRefreshing = loadStates.refresh is LoadState.Loading
            }
        }

        // Every load-state change reapplies the span count, so newly loaded pages follow the
        // current grid preference.
        userListAdapter.addLoadStateListener { // listen to the load states
            updateGridLayout()
        }

        // Every type shows its paged user list; these four refresh with true. Every other
        // type refreshes with no argument.
        if (listOf("watched","will_watch","watching","no_watch").contains(listType)){
            binding.swipeRefresh.setOnRefreshListener {
                viewModel.refresh(true)
                userListAdapter.refresh()
            }
            viewLifecycleOwner.lifecycleScope.launch {
                viewModel.pagedUserList(listType!!).collectLatest { userListAdapter.submitData(it) }
            }
        }else{
            binding.swipeRefresh.setOnRefreshListener {
                viewModel.refresh()
            }
            viewLifecycleOwner.lifecycleScope.launch {
                viewModel.pagedUserList(listType!!).collectLatest { userListAdapter.submitData(it) }
            }
        }

        return binding.root
    }

    // Any exception from the API call becomes a null response and shows the "failed" toast. A
    // response with success true refreshes the adapter, while false or null success does nothing.
    private suspend fun loadUserList(accessToken:String ,statuses:List<String>){

        val response: ApiResponse? = try {
            viewModel.repository.api.updateUserList(accessToken,statuses)
        } catch (e: Exception) {
            null
        }

        if (response == null){
            activity?.let { Toast.makeText(it, "failed", Toast.LENGTH_SHORT).show() }
        }else {
            if (response.success == true) {
                userListAdapter.refresh()
            }
        }
    }

    // The first tap opens the action mode, and each tap then flips that position in the adapter's
    // selection. For example, with positions 2 and 5 selected, tapping 5 leaves size 1 and the
    // title "1". Tapping 2 after that makes size 0 and finishes the mode, which clears the
    // selection through onDestroyActionMode.
    private  fun toggleSelection(pos: Int) {
        if (actionMode == null) {
            actionMode = activity?.startActionMode(this)
        }

        userListAdapter.setSelectedPosition(pos)

        val selectedItems: SparseBooleanArray? = userListAdapter.getSelectedItems()
        if (selectedItems?.get(pos, false) == true) {
            selectedItems.delete(pos)
        } else if (selectedItems != null) {
            selectedItems.put(pos, true)
        }



        // Rebinds only the tapped item so its selected look updates.
        userListAdapter.notifyItemChanged(pos)

        val size: Int? = userListAdapter.getSelectedItems()?.size()
        if (size == 0) {
            actionMode!!.finish()
        } else {
            actionMode!!.title = size.toString()
            actionMode!!.invalidate()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.action_grid_list -> {
                // Returning false reports the item as not handled, so other menu providers still
                // see it.
                updateGridLayout()
                return false
            }
            else -> {
                return false
            }
        }
    }

    // Returns a cancelable dialog with only a Cancel button. Callers add the positive action
    // themselves before calling show().
    fun createConfirmDialog(activity: FragmentActivity, @StringRes messageRes: Int): AlertDialog {
        val dialog = AlertDialog.Builder(activity, R.style.Confirmation_Dialog_Theme).create()
        dialog.setCancelable(true)
        dialog.setMessage(getString(messageRes))

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.action_cancel)) { _, _ ->
            dialog.dismiss()
        }

        return dialog
    }

    // With "grid" on (the default) the span count is gallery_columns, for example 3 items per row,
    // and with it off each row holds 1 item. All current items are then rebound so they redraw for
    // the new layout.
    private fun updateGridLayout() {
        if (preferences.getBoolean("grid", true)) {
            gridLayoutManager.spanCount = resources.getInteger(R.integer.gallery_columns)
        } else {
            gridLayoutManager.spanCount = 1
        }

        userListAdapter.notifyItemRangeChanged(DEFAULT_INT,userListAdapter.itemCount)
    }

    override fun onPrepareMenu(menu: Menu) {
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
    }

    override fun onMenuClosed(menu: Menu) {
    }

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        when (item?.itemId){
            R.id.action_delete ->{
                val dialog = createConfirmDialog(requireActivity(), R.string.confirmation_message)
                // For "downloads", each selected entry is deleted by mangaId through the download
                // view model. Other lists send all selected entries to the user view model in one
                // call. Finishing the mode afterwards clears the selection.
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.delete)) { _, _ ->
                    if (listType == "downloads") userListAdapter.getSelectedEntries().forEach { downloadViewModel.deleteManga(it.mangaId, listType!!) }
                    else viewModel.deleteUserList(userListAdapter.getSelectedEntries())
                    mode?.finish()
                }
                dialog.show()
            }

            R.id.action_select_all ->{
                // Only items the pager snapshot currently holds are counted. For example, 20
                // loaded items mark indexes 0 to 19 and set the title to "20".
                val itemCount = userListAdapter.snapshot().items.size
                val sparseBooleanArray = userListAdapter.getSelectedItems()

                for (i in DEFAULT_INT until itemCount){
                    sparseBooleanArray?.put(i, true)
                }
                userListAdapter.notifyDataSetChanged()
                val size = userListAdapter.getSelectedItems()?.size()
                mode?.title = size.toString()
            }
        }
        return false
    }

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        // Puts the delete and select-all actions in the action bar, and returning true lets the
        // mode start.
        mode!!.menuInflater.inflate(R.menu.menu_delete, menu)
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
        // Empties the shared selection and redraws every item, so no item keeps a selected look
        // after the mode closes.
        userListAdapter.getSelectedItems()?.clear()
        userListAdapter.notifyDataSetChanged()
        actionMode = null
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return true
    }

}
