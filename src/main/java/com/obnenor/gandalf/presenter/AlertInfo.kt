package com.obnenor.gandalf.presenter

/**
 * System and notification alerts common info
 */
internal data class AlertInfo (
        val title: String?,
        val message: String,
        val closeBtn: String,
        val actionBtn: String? = null
)
