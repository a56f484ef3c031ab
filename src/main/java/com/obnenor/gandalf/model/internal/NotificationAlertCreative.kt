/*
 * Creative variant holding an optional title, a required message and close-button text, plus
 * attributes.
 */
package com.obnenor.gandalf.model.internal

data class NotificationAlertCreative(
    val title: String? = null,
    val message: String,
    val closeBtn: String,

    override val attributes: Map<String, Any>
): Creative()
