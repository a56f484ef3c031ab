package com.obnenor.gandalf.plugin

import android.app.Application

import com.obnenor.gandalf.utils.Logger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Any malformed input is logged together with the raw json and turns into null instead of
 * throwing, so callers must handle null.
 */
internal fun Gson.parseMapFromString(json: String): Map<String, Any>? {
    return try {
        fromJson(json, object : TypeToken<Map<String, Any>>() {}.type)
    } catch (e: Exception) {
        Logger.logError("Can't parse map from json string: $json", e)
        null
    }
}

/**
 * The reified T keeps the element type in the TypeToken; it is not used within this file.
 */
internal inline fun <reified T> Gson.parseArray(json: String): List<T>? {
    return try {
        fromJson(json, object : TypeToken<List<T>>() {}.type)
    } catch (e: Exception) {
        Logger.logError("Can't parse list of objects from json string: $json", e)
        null
    }
}

internal val Map<String, *>?.jsonString: String
    get() {
        // A null map serializes as an empty JSON object, so callers always get parseable JSON.
        return if (this == null) {
            "{}"
        } else {
            Gson().toJson(this)
        }
    }

internal val List<Any>.jsonString: String
    get() {
        return Gson().toJson(this)
    }

internal val Application.currentOrientation get() = resources.configuration.orientation
