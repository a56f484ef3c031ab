/*
 * Gson-mapped positioning values. Any of the from_value, to_value, period or in_list keys missing
 * from the JSON leaves that field null.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

class Positioning {

    @SerializedName("from_value")
    var startPosition: Int? = null

    @SerializedName("to_value")
    var endPosition: Int? = null

    @SerializedName("period")
    var period: Int? = null

    @SerializedName("in_list")
    var fixedPositions: Array<Int?>? = null
}
