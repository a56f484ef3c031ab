/*
 * Holds a playable creative's url, optional background, button timeout and attributes as a kind of
 * Creative.
 */
package com.obnenor.gandalf.model.internal

import com.obnenor.gandalf.model.CreativeBackground

internal data class PlayableCreative(
    val url: String,
    val background: CreativeBackground?,
    val showButtonTimeout: Int,
    override val attributes: Map<String, Any>
) : Creative()
