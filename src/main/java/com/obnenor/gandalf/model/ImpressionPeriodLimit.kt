/*
 * Reads the JSON "period" key into count, which stays null when that key is absent.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

data class ImpressionPeriodLimit(
    @SerializedName("period") val count: Int? = null,
)
