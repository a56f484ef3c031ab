package com.obnenor.gandalf.network.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON-RPC answer of getToken and reissueToken: {"id": .., "result": {"token": ..}}.
 */
internal class TokenResponse {
    @SerializedName("result")
    var result: TokenResult? = null

    /**
     * Null when either the result or its token is missing.
     */
    val token: String? get() = result?.token

    internal class TokenResult {
        @SerializedName("token")
        var token: String? = null
    }
}
