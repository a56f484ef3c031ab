/*
 * Creative subtype for a bundle, carrying a URL, an optional background, a button timeout and the
 * attributes that Creative declares.
 */
package com.obnenor.gandalf.model.internal

import com.obnenor.gandalf.model.CreativeBackground

internal data class BundleCreative(
    val url: String,
    val background: CreativeBackground?,
    val showButtonTimeout: Int,
    override val attributes: Map<String, Any>
) : Creative()
