/*
 * Maps a campaign's audience targeting value, read from JSON by Gson through the serialized names,
 * onto a check against the user's current SubscriptionState. A caller passes the user's state to
 * isCorresponded and learns whether the campaign targets that user.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.config.SubscriptionState
import com.obnenor.gandalf.model.config.SubscriptionState.ACTIVE_PAID
import com.obnenor.gandalf.model.config.SubscriptionState.ACTIVE_TRIAL
import com.obnenor.gandalf.model.config.SubscriptionState.EXPIRED_PAID
import com.obnenor.gandalf.model.config.SubscriptionState.EXPIRED_TRIAL
import com.obnenor.gandalf.model.config.SubscriptionState.INACTIVE
import com.obnenor.gandalf.utils.Logger
import com.google.gson.annotations.SerializedName

enum class CampaignSubscriptionStatus {

    @SerializedName("all_users")
    ALL_USERS,

    @SerializedName("free_users")
    FREE_USERS,

    @SerializedName("trial")
    TRIAL,

    @SerializedName("paid")
    PAID,

    @SerializedName("trial_or_paid")
    TRIAL_OR_PAID,

    @SerializedName("trial_cancelled")
    TRIAL_CANCELLED,

    @SerializedName("paid_cancelled")
    PAID_CANCELLED,

    @SerializedName("never_subscribed")
    NEVER_SUBSCRIBED,

    /**
     * Carries no serialized name, so no JSON value maps to it through these annotations.
     */
    UNSUPPORTED;

    fun isCorresponded(state: SubscriptionState): Boolean {
        return when (this) {
            ALL_USERS -> true
            // FREE_USERS and TRIAL_OR_PAID are exact opposites because both test isActive, so an
            // expired or inactive state counts as free.
            FREE_USERS -> !state.isActive
            TRIAL -> state == ACTIVE_TRIAL
            PAID -> state == ACTIVE_PAID
            TRIAL_OR_PAID -> state.isActive
            TRIAL_CANCELLED -> state == EXPIRED_TRIAL
            PAID_CANCELLED -> state == EXPIRED_PAID
            NEVER_SUBSCRIBED -> state == INACTIVE
            // Logs an error and never matches, so a campaign with this status reaches no user.
            UNSUPPORTED -> {
                Logger.logError("Illegal campaign subscription status.")
                return false
            }
        }
    }
}
