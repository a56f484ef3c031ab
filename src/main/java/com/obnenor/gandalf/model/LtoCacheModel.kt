/*
 * Holds the cached list of LtoInfo entries, serialized under the JSON key state.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

data class LtoCacheModel(
    @SerializedName("state")
    val ltoState: List<LtoInfo> = emptyList()
)
