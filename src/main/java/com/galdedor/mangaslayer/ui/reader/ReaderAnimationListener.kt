package com.galdedor.mangaslayer.ui.reader

import android.view.animation.Animation

/** An AnimationListener doing nothing; the reader overrides what it needs. */
open class ReaderAnimationListener : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}
}
