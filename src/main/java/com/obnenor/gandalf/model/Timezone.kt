/*
 * Gson maps the JSON strings UTC and CLIENT to these constants.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

enum class Timezone {

    @SerializedName("UTC")
    UTC,
    @SerializedName("CLIENT")
    CLIENT;

}
