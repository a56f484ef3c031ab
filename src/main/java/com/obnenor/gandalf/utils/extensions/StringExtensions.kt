package com.obnenor.gandalf.utils.extensions

/**
 * Returns the receiver, or the lambda's result when the receiver is null or empty.
 */
fun String?.ifNullOrEmpty(defaultValue: () -> String?) =
		if (this.isNullOrEmpty()) defaultValue()
		else this
