/*
 * Turns a parsed CreativeModel into one Creative variant, chosen by the model's type string. Every
 * variant exposes a string-keyed attributes map. Callers go through createFromModel, which returns
 * null for an unknown type or when certain optional fields are absent.
 */
package com.obnenor.gandalf.model.internal

import com.obnenor.gandalf.model.CreativeModel

sealed class Creative {

    abstract val attributes: Map<String, Any>

    companion object {
        // Null custom attributes become an empty map, and a missing showButtonTimeout becomes 0. A
        // null pageUrl or id makes "playable", "screen" and "hardcoded" return null. A null
        // required field in "system_alert", "notification_alert" or "bundle" instead throws
        // NullPointerException through !!.
        fun createFromModel(model: CreativeModel): Creative? {
            return when (model.type) {
                "system_alert" -> {
                    val info = model.info
                    SystemAlertCreative(
                        info.title, info.message!!, info.closeBtn!!, info.actionBtn!!, info.customAttributes ?: mapOf()
                    )
                }
                "notification_alert" -> {
                    val info = model.info
                    NotificationAlertCreative(
                        info.title, info.message!!, info.closeBtn!!, info.customAttributes ?: mapOf()
                    )
                }
                "image" -> {
                    val info = model.info
                    ImageCreative(
                        info.portrait, info.landscape, model.background, info.showButtonTimeout ?: 0,
                        model.info.customAttributes ?: mapOf()
                    )
                }
                "playable" -> {
                    val info = model.info
                    info.pageUrl?.let {
                        PlayableCreative(
                            it, model.background, info.showButtonTimeout ?: 0, model.info.customAttributes ?: mapOf()
                        )
                    }
                }
                "bundle" -> {
                    BundleCreative(
                        model.info.pageUrl!!, model.background, model.info.showButtonTimeout ?: 0,
                        model.info.customAttributes ?: mapOf()
                    )
                }
                "screen" -> {
                    model.info.id?.let {
                        CustomCreative(it, model.info.customAttributes ?: mapOf())
                    }
                }
                "no_ui" -> {
                    NoUiCreative(model.info.customAttributes ?: mapOf())
                }
                "hardcoded" -> {
                    // Unlike "screen", this branch passes info.attributes rather than
                    // info.customAttributes.
                    model.info.id?.let {
                        CustomCreative(it, model.info.attributes ?: mapOf())
                    }
                }
                else -> null
            }
        }
    }
}
