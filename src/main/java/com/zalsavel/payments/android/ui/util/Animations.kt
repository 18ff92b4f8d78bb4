package com.zalsavel.payments.android.ui.util

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

/**
 * Starts the animation again each time it ends, for as long as the callback stays registered. The
 * restart is posted on the view so it runs after the drawable has finished its own end work.
 */
internal class AnimatableRestarter(private val view: View, private val animatable: Animatable) : Animatable2Compat.AnimationCallback() {
    override fun onAnimationEnd(drawable: Drawable?) {
        view.post { animatable.start() }
    }
}

/**
 * An animated vector set on the image view that loops until stopped.
 */
internal class RepeatableAnimatedVectorDrawable(private val view: ImageView, resId: Int) : Animatable {

    /**
     * create returns null if the resource cannot be loaded; every use below is null-safe.
     */
    private val drawable: AnimatedVectorDrawableCompat? = AnimatedVectorDrawableCompat.create(view.context, resId)
    /**
     * Tracks this wrapper's start and stop; it stays true between loops while the drawable itself
     * has ended.
     */
    private var running = false

    private val callback = object : Animatable2Compat.AnimationCallback() {
        override fun onAnimationEnd(drawable: Drawable?) {
            // running is checked again inside the post, because stop() may be called between the
            // end and the posted restart.
            if (running) view.post { if (running) this@RepeatableAnimatedVectorDrawable.drawable?.start() }
        }
    }

    init {
        view.setImageDrawable(drawable)
    }

    override fun start() {
        running = true
        // Registered before start so that the first end is already caught.
        drawable?.registerAnimationCallback(callback)
        drawable?.start()
    }

    override fun stop() {
        running = false
        drawable?.unregisterAnimationCallback(callback)
        drawable?.stop()
    }

    override fun isRunning(): Boolean = running
}
