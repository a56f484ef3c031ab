/*
 * Read-side contract for feature values by key: typed getters, custom-object and JSON access,
 * whole-map views of the current and default values, and a stream that signals updates.
 */
package com.obnenor.gandalf.features

import io.reactivex.Observable

interface Features {
    fun getBoolean(key: String): Boolean
    fun getString(key: String): String
    fun getLong(key: String): Long
    fun getDouble(key: String): Double
    fun <T> getCustomObject(key: String, objectClass: Class<T>): T?
    fun getCustomJsonData(key: String): String
    fun getCustom(key: String): Map<String, Any?>
    val allFeatures: Map<String, Any?>
    val allDefaultFeatures: Map<String, Any?>
    fun observeUpdate(): Observable<Unit>
}
