package com.obnenor.gandalf.model.internal

import com.google.gson.annotations.SerializedName

/**
 * Condition on one named event input, filled in from JSON through the serialized names.
 */
class EventParam {

    @SerializedName("name")
    lateinit var name: String

    @SerializedName("operation")
    lateinit var operation: String

    @SerializedName("type")
    lateinit var type: String

    @SerializedName("value")
    var value: Any? = null

    /**
     * Only read by the "//" int operation, as start and end positions.
     */
    @SerializedName("from")
    var valueFrom: Int? = null

    @SerializedName("to")
    var valueTo: Int? = null
}
