package com.galdedor.mangaslayer.ui.settings

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.widget.ImageView
import kotlin.math.hypot

/**
 * Switches an activity's theme with a circular reveal from a view: [snapshot] pictures the window as
 * it is, [animate] applies the new theme and moves from the picture to the new look.
 */
object ThemeAnimator {
    class Snapshot(val activity: Activity, val bitmap: Bitmap?, val centerX: Int, val centerY: Int)

    fun snapshot(view: View): Snapshot {
        var context = view.context
        while (context !is Activity) context = (context as ContextWrapper).baseContext
        val decor = context.window.decorView
        val bitmap = if (decor.width > 0 && decor.height > 0)
            Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888).also { decor.draw(Canvas(it)) } else null
        val location = IntArray(2).also { view.getLocationInWindow(it) }
        return Snapshot(context, bitmap, location[0] + view.width / 2, location[1] + view.height / 2)
    }

    /**
     * Forward, the new look grows from the view over the old picture; [reverse], the old picture
     * shrinks into the view. Without a hardware-drawn window the old picture fades out.
     */
    fun animate(theme: Theme, snapshot: Snapshot, duration: Long, reverse: Boolean) {
        val activity = snapshot.activity
        (activity as? ThemedActivity)?.applyTheme(theme)
        val bitmap = snapshot.bitmap ?: return
        val decor = activity.window.decorView as ViewGroup
        val content = decor.getChildAt(0)
        if (content == null || !decor.isAttachedToWindow) return
        val overlay = ImageView(activity).apply { setImageBitmap(bitmap) }
        val x = snapshot.centerX
        val y = snapshot.centerY
        val radius = hypot(maxOf(x, decor.width - x).toFloat(), maxOf(y, decor.height - y).toFloat())
        val under = decor.isHardwareAccelerated && !reverse
        decor.addView(overlay, if (under) 0 else decor.childCount, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val animator = when {
            !decor.isHardwareAccelerated -> ObjectAnimator.ofFloat(overlay, View.ALPHA, 1f, 0f)
            reverse -> ViewAnimationUtils.createCircularReveal(overlay, x, y, radius, 0f)
            else -> ViewAnimationUtils.createCircularReveal(content, x, y, 0f, radius)
        }
        animator.duration = duration
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                decor.removeView(overlay)
                bitmap.recycle()
            }
        })
        animator.start()
    }
}
