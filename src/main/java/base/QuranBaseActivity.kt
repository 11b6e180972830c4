package base

import androidx.appcompat.app.AppCompatActivity

/** A plain AppCompatActivity base; screenId names the screen. */
open class QuranBaseActivity(val screenId: Int) : AppCompatActivity()
