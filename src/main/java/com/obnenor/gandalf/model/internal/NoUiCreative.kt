/*
 * Creative variant that carries nothing beyond its attributes map.
 */
package com.obnenor.gandalf.model.internal

data class NoUiCreative(

    override val attributes: Map<String, Any>
): Creative()
