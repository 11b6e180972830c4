/*
 * Inflates the profile screen and finds its avatar, name, action, loading and content views and a
 * PieChart from MPAndroidChart. All of them are found once, at construction.
 */
package com.galdedor.mangaslayer.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.github.mikephil.charting.charts.PieChart
import com.galdedor.mangaslayer.R

/** View binding for fragment_profile.xml. */
class FragmentProfileBinding(val root: View) {
    val userAvatar: ImageView = root.findViewById(R.id.user_avatar)
    val userFullNameEditAction: View = root.findViewById(R.id.user_full_name_edit_action)
    val actionSignOut: View = root.findViewById(R.id.action_sign_out)
    val actionEditAvatar: View = root.findViewById(R.id.action_edit_avatar)
    /**
     * progress and profile_content are separate views, so a caller can toggle between the loading
     * and loaded states.
     */
    val progress: View = root.findViewById(R.id.progress)
    val profileContent: View = root.findViewById(R.id.profile_content)
    val username: TextView = root.findViewById(R.id.username)
    val userFullName: TextView = root.findViewById(R.id.user_full_name)
    /**
     * Declared as PieChart, so the layout must place a PieChart at user_stats_bar_chart.
     */
    val userStatsBarChart: PieChart = root.findViewById(R.id.user_stats_bar_chart)
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) = FragmentProfileBinding(inflater.inflate(R.layout.fragment_profile, parent, attach))
    }
}
