/*
 * Gson-mapped pair of optional version strings from JSON keys from and to.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

class VersionLimit {
    @SerializedName("from")
    var versionFrom: String? = null

    @SerializedName("to")
    var versionTo: String? = null
}
