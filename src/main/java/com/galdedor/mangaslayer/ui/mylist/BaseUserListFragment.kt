/*
 * Shows a tabbed pager of user lists, with each tab labelled from the string array entry at that
 * tab's position. It also flattens the main activity's app bar while this screen is shown.
 * Elevation is set to zero when the view is created and again on every resume, and the dimension
 * resource value is put back when the view is destroyed. The binding is usable only between
 * onCreateView and onDestroyView.
 */
package com.galdedor.mangaslayer.ui.mylist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import adapter.BaseUserListPagerAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.galdedor.mangaslayer.R
import com.galdedor.mangaslayer.databinding.FragmentBaseUserListBinding
import com.galdedor.mangaslayer.ui.main.MainActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class BaseUserListFragment : Fragment() {

    private var _binding: FragmentBaseUserListBinding? = null

    /**
     * Throws if read before onCreateView assigns _binding or after onDestroyView clears it.
     */
    private val binding get() = _binding!!


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentBaseUserListBinding.inflate(inflater, container, false)

        val viewPager = binding.pager
        val tabLayout = binding.tabs
        viewPager.adapter = BaseUserListPagerAdapter((activity as AppCompatActivity?)!!)
        // With saving turned off the pager does not restore its own page after recreation, so it
        // starts from the item chosen below.
        viewPager.isSaveEnabled = false
        // Tab n gets entry n of user_list_tabs, so the array needs at least as many entries as the
        // adapter has pages or the lookup throws.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = resources.getStringArray(R.array.user_list_tabs)[position]
        }.attach()

        // Keep the pager on the page of the tapped tab
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        viewPager.currentItem = 0

        // The cast assumes the host is MainActivity and throws ClassCastException in any other
        // activity.
        val mainActivity = activity as MainActivity
        mainActivity.appBar?.elevation = 0f
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val mainActivity = activity as MainActivity
        mainActivity.appBar?.elevation = requireActivity().resources.getDimension(R.dimen.app_bar_elevation)
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        val mainActivity = activity as MainActivity
        mainActivity.appBar?.elevation = 0f
    }
}
