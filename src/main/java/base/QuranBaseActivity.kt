package base

import androidx.appcompat.app.AppCompatActivity

/** A plain AppCompatActivity base; screenId tells the screens built on it apart. */
open class QuranBaseActivity(val screenId: Int) : AppCompatActivity()
