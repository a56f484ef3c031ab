/*
 * Product kinds, each with a fixed integer code from 0 to 7 in declaration order.
 */
package com.obnenor.gandalf.plugin.model.campaigns

enum class GDFProductType(val value: Int) {
    Consumable(0),
    NonConsumable(1),
    Subscription(2),
    Rewarded(3),
    Bonus(4),
    Info(5),
    ExternalLink(6),
    DeepLink(7)
}
