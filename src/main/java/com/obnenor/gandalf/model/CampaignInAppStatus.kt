/*
 * An audience filter on in-app purchase state, mapped by Gson from snake_case names.
 * isCorresponded tells whether a user's InAppStatus fits it.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.config.InAppStatus
import com.obnenor.gandalf.utils.Logger
import com.google.gson.annotations.SerializedName

enum class CampaignInAppStatus {

    @SerializedName("all_users")
    ALL_USERS,

    @SerializedName("free_users")
    FREE_USERS,

    @SerializedName("paying_users")
    PAYING_USERS,

    UNSUPPORTED;

    fun isCorresponded(status: InAppStatus) = when (this) {
        ALL_USERS -> true
        FREE_USERS -> status == InAppStatus.NEVER_PURCHASED
        PAYING_USERS -> status == InAppStatus.PURCHASED
        // UNSUPPORTED logs an error on each call and matches no status.
        UNSUPPORTED -> {
            Logger.logError("Illegal campaign inapp status.")
            false
        }
    }
}
