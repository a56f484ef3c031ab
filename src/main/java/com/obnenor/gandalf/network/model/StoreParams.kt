/*
 * Params naming a model and the untyped objects sent with it.
 */
package com.obnenor.gandalf.network.model

internal data class StoreParams(
    val model: String,
    val objects: List<Any>
) : Params
