package com.obnenor.gandalf.network.model

import com.google.gson.annotations.SerializedName

/**
 * A JSON-RPC error body: {"id": .., "error": {"code": 3, "message": ..}}.
 */
internal class ErrorResponse {
    @SerializedName("error")
    var error: Error? = null

    internal class Error {
        @SerializedName("code")
        var code: Int? = null
    }
}

/**
 * True only when an error is present and its code equals 3.
 */
internal val ErrorResponse.invalidTokenError: Boolean
get() = error?.code == 3
