package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.ActivationPeriod
import com.obnenor.gandalf.utils.extensions.timeZoneOffsetInSeconds

/**
 * Lto campaign context
 * @param triggers this campaign can be triggered with
 * @param spots represent the container where show to show
 * @param tag destination of campaign
 * @param badge creative is used to show information to users about campaigns validity
 * @param duration limited time the offer can be shown
 * @param startsAt campaign activation start date
 * @param endsAt campaign activation end date
 * @param activationDelay campaign delay after campaign activation
 * @param activationLimit total number of lto campaign activations
 * @param dailyActivationLimit daily limit for lto campaign activations
 * @param appVersionLimit db app version limit for activation campaign
 * @param impressionPerActivationLimit the number of impressions limit per lto activation
 * @param finishAt force end time with expiration time
 * @param timezone campaign endpoint activation will depend on
 */
class LtoContext internal constructor(
    internal val triggers: List<Trigger>,
    val spots: List<Spot>,
    internal val tag: LtoTag,
    internal val badge: BadgeCreativeInfo?,
    val duration: Long,
    private val startsAt: Long?,
    private val endsAt: Long?,
    val activationDelay: Long,
    val activationLimit: Int?,
    dailyActivationLimit: Int?,
    val appVersionLimit: VersionLimit?,
    val impressionPerActivationLimit: Int?,
    private val finishAt: Long?,
    val timezone: Timezone?,
    internal val periodLimit: ActivationPeriod?,
    // Limits for LTO triggers
    val stopOnProductPurchase: Boolean?,
    val stopRewardAfterWatchingCount: Int?
) {
    /**
     * Kept as a var so the daily limit can be changed after construction.
     */
    var dailyActivationLimit: Int? = dailyActivationLimit

    /**
     * startsAt with timezone consider
     */
    val startTimeLimitSec: Long?
        get() = getTimeByTimezone(startsAt)

    /**
     * endsAt with timezone consider
     */
    val endTimeLimitSec: Long?
        get() = getTimeByTimezone(endsAt)

    /**
     * finishAt with timezone consider
     */
    val forcedFinishTimeSec: Long?
        get() = getTimeByTimezone(finishAt)

    /**
     * Only Timezone.CLIENT shifts the value, and null stays null. For example, startsAt 7200 with
     * a client offset of 3600 gives 3600. Every other timezone returns the timestamp unchanged.
     */
    private fun getTimeByTimezone(timestamp: Long?): Long? {
        return if (timezone == Timezone.CLIENT) timestamp?.let {
            // The offset is read on every call, so the result follows the device's current time
            // zone.
            val clientOffset = timeZoneOffsetInSeconds
            it - clientOffset
        } else timestamp
    }
}
