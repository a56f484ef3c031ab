/*
 * Declares two POSTs to the Retrofit base URL with JSON-RPC bodies. getToken sends no
 * Authorization header, while reissueToken requires the caller to supply one.
 */
package com.obnenor.gandalf.network.api

import com.obnenor.gandalf.network.model.JSONRPCPayload
import com.obnenor.gandalf.network.model.TokenResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

internal interface TokenApi {

    @POST(".")
    fun getToken(
        @Body payload: JSONRPCPayload
    ): Observable<TokenResponse>

    @POST(".")
    fun reissueToken(
        @Header("Authorization") authToken: String,
        @Body payload: JSONRPCPayload
    ): Observable<TokenResponse>
}
