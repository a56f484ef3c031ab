/*
 * Params holding only the SDK version, usable as JSONRPCPayload params.
 */
package com.obnenor.gandalf.network.model

internal data class ReissueParams(
    val sdkVersion: String
) : Params
