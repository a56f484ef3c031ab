/*
 * Splash kinds with integer codes 0 to 2, one for each GDFSplashscreen.from branch.
 */
package com.obnenor.gandalf.plugin.model.campaigns

enum class GDFSplashscreenType(val value: Int) {
    No(0),
    Popup(1),
    Loader(2),
}
