/*
 * Creative variant that names a screen by id and carries its own attributes map.
 */
package com.obnenor.gandalf.model.internal

internal data class CustomCreative(
    val screenId: String, override val attributes: Map<String, Any>
) : Creative()
