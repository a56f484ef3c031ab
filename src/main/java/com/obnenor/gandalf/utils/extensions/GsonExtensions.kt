/*
 * Gson helpers that turn parse failures into logged nulls and serialize maps that may be null.
 */
package com.obnenor.gandalf.utils.extensions

import com.obnenor.gandalf.utils.Logger
import com.google.gson.Gson

fun <T> Gson.parseJsonString(jsonString: String, classOfT: Class<T>) = try {
	fromJson(jsonString, classOfT)
} catch (e: Exception) {
	Logger.logError("Can't parse json string: $jsonString", e)
	null
}

val Map<String, *>?.jsonString: String
	get() = if (this != null) Gson().toJson(this) else "{}"
