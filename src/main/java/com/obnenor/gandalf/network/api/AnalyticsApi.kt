/*
 * Declares one POST to the Retrofit base URL, sending the caller's Authorization header and a
 * JSON-RPC body such as storeRequestPayload builds.
 */
package com.obnenor.gandalf.network.api

import com.obnenor.gandalf.network.model.JSONRPCPayload
import com.obnenor.gandalf.network.model.StoreResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

internal interface AnalyticsApi {

    @POST(".")
    fun store(
        @Header("Authorization") authToken: String,
        @Body payload: JSONRPCPayload
    ): Observable<StoreResponse>
}
