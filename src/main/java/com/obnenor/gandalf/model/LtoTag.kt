/*
 * A Gson-mapped LTO tag; LtoInfo.badgeCreative falls back to its isTimerHidden when the badge
 * gives no value.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

internal data class LtoTag(
        @SerializedName("name")
        var name: String,
        @SerializedName("is_timer_hidden")
        var isTimerHidden: Boolean = false,
        @SerializedName("text")
        var text: String? = null
)
