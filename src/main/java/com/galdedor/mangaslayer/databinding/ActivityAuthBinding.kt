package com.galdedor.mangaslayer.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.galdedor.mangaslayer.R

/** View binding for activity_auth.xml. */
class ActivityAuthBinding(val root: View, val toolbar: Toolbar) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityAuthBinding =
            bind(inflater.inflate(R.layout.activity_auth, parent, attach))

        fun inflate(inflater: LayoutInflater): ActivityAuthBinding = inflate(inflater, null, false)

        fun bind(view: View) = ActivityAuthBinding(view, view.findViewById(R.id.toolbar))
    }
}
