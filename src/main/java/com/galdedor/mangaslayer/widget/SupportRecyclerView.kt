package com.galdedor.mangaslayer.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/** The RecyclerView of the comment screens' list layouts. */
class SupportRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs)
