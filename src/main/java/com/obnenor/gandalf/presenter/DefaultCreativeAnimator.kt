package com.obnenor.gandalf.presenter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import com.obnenor.gandalf.utils.extensions.doOnEnd

/**
 * Fades the dim view and scales the popup's content in on enter and out on exit.
 */
internal class DefaultCreativeAnimator(private val durationMillis: Long = 250L) {

    /**
     * The content grows from scale 0 and alpha 0 to full size, while the dim view fades in.
     */
    fun startEnterAnimation(contentView: View, dimView: View) {
        animate(contentView, dimView, from = 0f, to = 1f)
    }

    /**
     * [onEnd] runs once the exit animation has finished.
     */
    fun startExitAnimation(contentView: View, dimView: View, onEnd: () -> Unit) {
        // The listener is attached to the set that animate() has already started.
        animate(contentView, dimView, from = 1f, to = 0f).doOnEnd { onEnd() }
    }

    private fun animate(contentView: View, dimView: View, from: Float, to: Float) =
        AnimatorSet().apply {
            // All four animators share one duration and run side by side. On exit the content
            // shrinks to scale 0 as it fades.
            playTogether(
                ObjectAnimator.ofFloat(dimView, View.ALPHA, from, to),
                ObjectAnimator.ofFloat(contentView, View.ALPHA, from, to),
                ObjectAnimator.ofFloat(contentView, View.SCALE_X, from, to),
                ObjectAnimator.ofFloat(contentView, View.SCALE_Y, from, to)
            )
            duration = durationMillis
            // Starts at once. The set is returned so that a caller can attach an end listener.
            start()
        }
}
