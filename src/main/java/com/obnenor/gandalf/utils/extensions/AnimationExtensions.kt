/*
 * Lambda adapters for Animator callbacks. Each function builds an AnimatorListener whose unused
 * callbacks do nothing, attaches it to the receiver and returns it, so the caller can remove it
 * later.
 */
package com.obnenor.gandalf.utils.extensions

import android.animation.Animator
import android.animation.Animator.AnimatorListener

/**
 * All four callbacks default to no-ops, so callers pass only the ones they need, usually by name.
 */
fun Animator.addListener(
	onEnd: (Animator) -> Unit = {},
	onStart: (Animator) -> Unit = {},
	onCancel: (Animator) -> Unit = {},
	onRepeat: (Animator) -> Unit = {},
) = object : AnimatorListener {
	override fun onAnimationRepeat(animator: Animator) = onRepeat(animator)
	override fun onAnimationEnd(animator: Animator) = onEnd(animator)
	override fun onAnimationCancel(animator: Animator) = onCancel(animator)
	override fun onAnimationStart(animator: Animator) = onStart(animator)
}.also { addListener(it) }

fun Animator.doOnStart(action: (Animator) -> Unit) = object : AnimatorListener {
	override fun onAnimationEnd(animator: Animator) = Unit
	override fun onAnimationRepeat(animator: Animator) = Unit
	override fun onAnimationStart(animator: Animator) = action(animator)
	override fun onAnimationCancel(animator: Animator) = Unit
}.also { addListener(it) }

fun Animator.doOnEnd(action: (Animator) -> Unit) = object : AnimatorListener {
	// A cancelled animator also reaches onAnimationEnd, so this action runs after a cancellation
	// too.
	override fun onAnimationEnd(animator: Animator) = action(animator)
	override fun onAnimationRepeat(animator: Animator) = Unit
	override fun onAnimationCancel(animator: Animator) = Unit
	override fun onAnimationStart(animator: Animator) = Unit
}.also { addListener(it) }
