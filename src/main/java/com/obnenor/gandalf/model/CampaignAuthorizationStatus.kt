/*
 * Lists which audience, by authorization, a campaign targets, read from JSON strings through
 * @SerializedName. isCorresponded checks a user's AuthorizationStatus against that audience.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.config.AuthorizationStatus
import com.obnenor.gandalf.utils.Logger
import com.google.gson.annotations.SerializedName

enum class CampaignAuthorizationStatus {
    @SerializedName("all_users")
    ALL_USERS, //audience for authorized and unauthorized users

    @SerializedName("unauthorized")
    UNAUTHORIZED,

    @SerializedName("authorized")
    AUTHORIZED,

    /**
     * Has no JSON name of its own.
     */
    UNSUPPORTED,
    ;

    fun isCorresponded(status: AuthorizationStatus) = when (this) {
        AUTHORIZED -> status == AuthorizationStatus.AUTHORIZED
        UNAUTHORIZED -> status == AuthorizationStatus.UNAUTHORIZED
        ALL_USERS -> true
        // Matches no user, and logs an error each time it is checked.
        UNSUPPORTED -> {
            Logger.logError("Illegal campaign authorization status.")
            false
        }
    }
}
