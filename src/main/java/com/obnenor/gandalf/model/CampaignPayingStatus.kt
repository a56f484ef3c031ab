/*
 * Audience filter by paying state, where each constant says whether a user with a given
 * subscription and in-app state matches it.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.config.InAppStatus
import com.obnenor.gandalf.model.config.SubscriptionState
import com.google.gson.annotations.SerializedName

enum class CampaignPayingStatus {
    @SerializedName("all_users")
    ALL_USERS,

    @SerializedName("free")
    FREE_USERS,

    @SerializedName("paying")
    PAYING_USERS;

    fun isCorresponded(subsStatus: SubscriptionState, inAppStatus: InAppStatus): Boolean {
        // Either signal alone is enough, so a paid subscription with an unpurchased in-app state
        // still makes FREE_USERS false.
        val isPaying = inAppStatus == InAppStatus.PURCHASED || subsStatus.isPaid
        return when (this) {
            ALL_USERS -> true
            FREE_USERS -> !isPaying
            PAYING_USERS -> isPaying
        }
    }
}
