/*
 * Pairs a creative resource's URL with the kind of content it holds.
 */
package com.obnenor.gandalf.model.internal

data class CreativeResource(
    val type: CreativeResourceType,
    val url: String
)
