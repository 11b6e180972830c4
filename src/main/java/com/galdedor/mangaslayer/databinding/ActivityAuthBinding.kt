/*
 * Wraps the inflated auth layout and finds its toolbar once, at construction.
 */
package com.galdedor.mangaslayer.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.galdedor.mangaslayer.R

/** View binding for activity_auth.xml. */
class ActivityAuthBinding(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    companion object {
        // Inflates without a parent, so the root's layout params apply only once it is attached.
        fun inflate(inflater: LayoutInflater) = ActivityAuthBinding(inflater.inflate(R.layout.activity_auth, null))
    }
}
