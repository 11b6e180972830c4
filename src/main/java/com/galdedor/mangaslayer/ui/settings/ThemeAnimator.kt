package com.galdedor.mangaslayer.ui.settings

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.widget.ImageView
import kotlin.math.hypot
import kotlin.math.max

/**
 * Switches an activity's theme with a circular reveal from the view that asked for it: [snapshot]
 * takes a picture of the window as it looks now, [animate] applies the new theme to the
 * activity and moves between the picture and the new look.
 */
object ThemeAnimator {

    /** The window before the switch, and the centre of the view the switch starts from. */
    class Snapshot(val activity: Activity, val bitmap: Bitmap?, val centerX: Int, val centerY: Int)

    fun snapshot(view: View): Snapshot {
        val activity = view.context.findActivity()
        val decor = activity.window.decorView
        val bitmap = if (decor.width > 0 && decor.height > 0) {
            Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888).also { decor.draw(Canvas(it)) }
        } else null
        val location = IntArray(2)
        view.getLocationInWindow(location)
        return Snapshot(activity, bitmap, location[0] + view.width / 2, location[1] + view.height / 2)
    }

    /**
     * Applies [theme] to the snapshot's activity. Forward, the new look grows from the view over
     * the old picture; [reverse], the old picture shrinks into the view (a fade where the window
     * is not hardware drawn).
     */
    fun animate(theme: Theme, snapshot: Snapshot, duration: Long, reverse: Boolean) {
        val activity = snapshot.activity
        (activity as? ThemedActivity)?.applyTheme(theme)
        val bitmap = snapshot.bitmap ?: return
        val decor = activity.window.decorView as ViewGroup
        val content = decor.getChildAt(0) ?: return
        if (!decor.isAttachedToWindow) return
        val overlay = ImageView(activity).apply { setImageBitmap(bitmap) }
        val radius = hypot(
            max(snapshot.centerX, decor.width - snapshot.centerX).toDouble(),
            max(snapshot.centerY, decor.height - snapshot.centerY).toDouble()
        ).toFloat()
        val animator = if (!decor.isHardwareAccelerated) {
            // A circular reveal needs a hardware-drawn window; elsewhere the old picture fades out.
            decor.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            ObjectAnimator.ofFloat(overlay, View.ALPHA, 1f, 0f)
        } else if (reverse) {
            decor.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            ViewAnimationUtils.createCircularReveal(overlay, snapshot.centerX, snapshot.centerY, radius, 0f)
        } else {
            decor.addView(overlay, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            ViewAnimationUtils.createCircularReveal(content, snapshot.centerX, snapshot.centerY, 0f, radius)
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

    private fun Context.findActivity(): Activity {
        var context: Context = this
        while (context !is Activity) context = (context as ContextWrapper).baseContext
        return context as Activity
    }
}
