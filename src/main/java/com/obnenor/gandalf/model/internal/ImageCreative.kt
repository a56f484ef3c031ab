/*
 * Creative subtype carrying optional portrait and landscape strings that default to null, a
 * nullable background, a button timeout, and its attributes map.
 */
package com.obnenor.gandalf.model.internal

import com.obnenor.gandalf.model.CreativeBackground

data class ImageCreative(
    val portrait: String? = null,
    val landscape: String? = null,
    val background: CreativeBackground?,
    val showButtonTimeout: Int,

    override val attributes: Map<String, Any>
): Creative()
