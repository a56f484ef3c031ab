/*
 * Screen kinds, each with a fixed integer code from 0 to 6 in declaration order.
 */
package com.obnenor.gandalf.plugin.model.campaigns

enum class ScreenType(val value: Int) {
    Custom(0),
    Image(1),
    NoUI(2),
    Bundle(3),
    SystemAlert(4),
    Playable(5),
    NotificationAlert(6),
}
