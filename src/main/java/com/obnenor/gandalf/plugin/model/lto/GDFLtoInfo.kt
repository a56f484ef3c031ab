/*
 * Converts LtoInfo into plugin form by renaming campaignName to name, turning millisecond times
 * into seconds and converting the badge creative.
 */
package com.obnenor.gandalf.plugin.model.lto

import com.obnenor.gandalf.model.LtoInfo

internal data class GDFLtoInfo(
	val name: String,
	val spot: String,
	val startTimeSec: Long,
	val endTimeSec: Long,
	val badgeCreative: GDFLtoBadgeCreative
) {
	companion object {
		fun from(info: LtoInfo): GDFLtoInfo {
			// Long division truncates, so 1999 ms becomes 1 s.
			val msPerS = 1000
			return GDFLtoInfo(
				name = info.campaignName,
				spot = info.spot,
				startTimeSec = info.startTimeMillis / msPerS,
				endTimeSec = info.endTimeMillis / msPerS,
				badgeCreative = GDFLtoBadgeCreative.from(info.badgeCreative)
			)
		}
	}
}
