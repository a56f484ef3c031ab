/*
 * Two Gson-mapped Positioning blocks, under the event and session keys; either may be null.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

class SessionPositioning {
    @SerializedName("event")
    var event: Positioning? = null

    @SerializedName("session")
    var session: Positioning? = null
}
