/*
 * Holds a system alert's texts, an optional title and the attributes it overrides from Creative.
 */
package com.obnenor.gandalf.model.internal

internal data class SystemAlertCreative(
    val title: String? = null,
    val message: String,
    val closeBtn: String,
    val actionBtn: String,
    override val attributes: Map<String, Any>
) : Creative()
