/*
 * Gson-mapped splash settings. Keys absent from the JSON keep the initializer defaults, false and
 * Double.EMPTY, because the class has a no-arg constructor.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

class SplashscreenContext {
    @SerializedName("is_forced")
    var isForced: Boolean = false

    @SerializedName("timeout")
    var timeout: Double = Double.EMPTY

    @SerializedName("exact_time")
    var time: Double = Double.EMPTY

    @SerializedName("max_time")
    var maxTime: Double = Double.EMPTY

    @SerializedName("min_time")
    var minTime: Double = Double.EMPTY
}
