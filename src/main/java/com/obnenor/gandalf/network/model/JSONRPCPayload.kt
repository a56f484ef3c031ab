/*
 * Envelope for a JSON-RPC request: id and method are required, params defaults to null, and
 * jsonrpc defaults to "2.0".
 */
package com.obnenor.gandalf.network.model

import com.google.gson.annotations.SerializedName

internal class JSONRPCPayload(
    @field:SerializedName("id")
    val id: String,
    @field:SerializedName("method")
    val method: String,
    @field:SerializedName("params")
    val params: Params? = null,
    @field:SerializedName("jsonrpc")
    val version: String = "2.0"
)
