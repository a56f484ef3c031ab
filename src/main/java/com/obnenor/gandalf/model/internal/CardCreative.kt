/*
 * Plain holder for a card creative's text, resource, button labels and attributes.
 */
package com.obnenor.gandalf.model.internal

data class CardCreative(
    val title: String,
    val text: String,
    val resource: CreativeResource,
    val actionButton: String,
    val closeButton: String,
    val attributes: Map<String, Any>
)
