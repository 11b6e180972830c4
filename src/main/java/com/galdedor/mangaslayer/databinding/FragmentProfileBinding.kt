package com.galdedor.mangaslayer.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.galdedor.mangaslayer.R
import com.github.mikephil.charting.charts.PieChart

/** View binding for fragment_profile.xml. */
class FragmentProfileBinding(
    val root: View,
    val userAvatar: ImageView,
    val userFullNameEditAction: View,
    val actionSignOut: View,
    val actionEditAvatar: View,
    val progress: View,
    val profileContent: View,
    val username: TextView,
    val userFullName: TextView,
    val userStatsBarChart: PieChart
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): FragmentProfileBinding =
            bind(inflater.inflate(R.layout.fragment_profile, parent, attach))

        fun inflate(inflater: LayoutInflater): FragmentProfileBinding = inflate(inflater, null, false)

        fun bind(view: View) = FragmentProfileBinding(
            view,
            view.findViewById(R.id.user_avatar),
            view.findViewById(R.id.user_full_name_edit_action),
            view.findViewById(R.id.action_sign_out),
            view.findViewById(R.id.action_edit_avatar),
            view.findViewById(R.id.progress),
            view.findViewById(R.id.profile_content),
            view.findViewById(R.id.username),
            view.findViewById(R.id.user_full_name),
            view.findViewById(R.id.user_stats_bar_chart)
        )
    }
}
