package com.galdedor.mangaslayer.ui.reader

import android.view.animation.Animation

/** An Animation.AnimationListener that does nothing; the reader overrides only what it needs. */
open class ReaderAnimationListener : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}
}
