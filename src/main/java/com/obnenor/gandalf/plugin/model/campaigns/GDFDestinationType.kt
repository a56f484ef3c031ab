/*
 * Destination kinds, each paired with a fixed integer code, Application 0 and Link 1.
 */
package com.obnenor.gandalf.plugin.model.campaigns

enum class GDFDestinationType(val value: Int) {
    Application(0),
    Link(1)
}
