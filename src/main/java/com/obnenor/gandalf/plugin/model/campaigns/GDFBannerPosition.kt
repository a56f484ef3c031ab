/*
 * Maps the library's banner positions onto plugin values with fixed integer codes: Top is 0 and
 * Bottom is 1.
 */
package com.obnenor.gandalf.plugin.model.campaigns

import com.obnenor.gandalf.model.internal.BannerPosition

enum class GDFBannerPosition(val value: Int) {
    Top(0),
    Bottom(1);

    companion object {
        fun from(position: BannerPosition): GDFBannerPosition {
            // This when has no else branch, so a new BannerPosition case stops compilation until
            // it is mapped here.
            return when (position) {
                BannerPosition.TOP -> Top
                BannerPosition.BOTTOM -> Bottom
            }
        }
    }
}
