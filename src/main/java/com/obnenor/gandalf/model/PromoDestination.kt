package com.obnenor.gandalf.model

/**
 * @hide
 */
sealed class PromoDestination
