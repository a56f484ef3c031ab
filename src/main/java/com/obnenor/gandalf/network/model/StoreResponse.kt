package com.obnenor.gandalf.network.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON-RPC answer of store: {"id": .., "result": {"success": true}}.
 */
internal class StoreResponse {
    @SerializedName("result")
    var result: StoreResult? = null

    /**
     * A missing result, or a result without success, reads as false.
     */
    val success: Boolean get() = result?.success == true

    internal class StoreResult {
        @SerializedName("success")
        var success: Boolean = false
    }
}
