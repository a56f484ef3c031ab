/*
 * Models one named analytics event tied to a session, serialized by Gson under the keys in its
 * annotations. The create factory flattens a SubscriptionState, an InAppStatus and a
 * LevelStateInfo into plain nullable fields. The event therefore records the subscription, in-app
 * and level state as they were when it was built, and timestamp defaults to
 * currentTimeIntervalMillis read at that moment.
 */
package com.obnenor.gandalf.analytics.events

import com.obnenor.gandalf.analytics.model.LevelStateInfo
import com.obnenor.gandalf.model.config.InAppStatus
import com.obnenor.gandalf.model.config.SubscriptionState
import com.obnenor.gandalf.utils.extensions.currentTimeIntervalMillis
import com.google.gson.annotations.SerializedName

data class CustomSessionEvent(
    @SerializedName("event_name")
    val eventName: String,
    @SerializedName("session_id")
    val sessionId: String,
    @SerializedName("custom_params")
    val params: Map<String, Any>? = null,
    @SerializedName("timestamp")
    val timestamp: Double = currentTimeIntervalMillis,
    @SerializedName("subscriptionStatus")
    val subscriptionStatus: String?,
    @SerializedName("inAppStatus")
    val inAppStatus: String?,
    @SerializedName("mode")
    val mode: String?,
    @SerializedName("maxLevel")
    val maxLevel: Int?,
    @SerializedName("level")
    val level: Int?
) {

    companion object {

        const val EVENT_SESSION_START = "sessionStart"

        /**
         * Takes no timestamp, so the default argument is evaluated on each call. Params may be
         * null and are passed through unchanged.
         */
        fun create(
            event: String,
            sessionId: String,
            subscription: SubscriptionState,
            inApp: InAppStatus,
            params: Map<String, Any>?,
            levelState: LevelStateInfo
        ): CustomSessionEvent {
            return CustomSessionEvent(
                eventName = event,
                sessionId = sessionId,
                params = params,
                subscriptionStatus = subscription.stringValue,
                inAppStatus = inApp.stringValue,
                mode = levelState.mode,
                maxLevel = levelState.maxLevel,
                level = levelState.level
            )
        }
    }
}
