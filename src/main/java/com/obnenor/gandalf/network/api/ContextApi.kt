/*
 * Retrofit interface for one JSON-RPC call that POSTs the payload to the base URL itself (".")
 * with the given Authorization header and emits the parsed ContextResponse.
 */
package com.obnenor.gandalf.network.api

import com.obnenor.gandalf.network.model.ContextResponse
import com.obnenor.gandalf.network.model.JSONRPCPayload
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

internal interface ContextApi {

    @POST(".")
    fun getCampaignsContext(
        @Header("Authorization") authToken: String,
        @Body payload: JSONRPCPayload
    ): Observable<ContextResponse>
}
