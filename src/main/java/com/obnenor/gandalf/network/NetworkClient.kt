/*
 * Wraps the backend APIs behind RxJava Observables for the token, campaign context and analytics
 * calls. A single Retrofit instance for the environment's URL is built on first use and shared by
 * all three lazily created API interfaces. Token reissue and context calls send a JWT
 * authorization header, and the token and context calls retry on error.
 */
package com.obnenor.gandalf.network

import com.obnenor.gandalf.core.GandalfConfig
import com.obnenor.gandalf.model.config.MediaSource
import com.obnenor.gandalf.network.api.AnalyticsApi
import com.obnenor.gandalf.network.api.ContextApi
import com.obnenor.gandalf.network.api.TokenApi
import com.obnenor.gandalf.network.model.JSONRPCPayload
import com.obnenor.gandalf.network.model.TokenResponse

import io.reactivex.Observable

import retrofit2.Retrofit

internal class NetworkClient(private val environment: Environment) {
    private val client: Retrofit by lazy { RestClientBuilder(environment.url).build() }
    private val tokenApi: TokenApi by lazy { client.create(TokenApi::class.java) }
    private val contextApi: ContextApi by lazy { client.create(ContextApi::class.java) }
    private val analyticsApi: AnalyticsApi by lazy { client.create(AnalyticsApi::class.java) }

    fun requestToken(config: GandalfConfig): Observable<TokenResponse> {
        return tokenApi
            .getToken(tokenRequestPayload(config))
            .retry(RETRY_ATTEMPTS_NUMBER)
    }

    fun reissueToken(authToken: String): Observable<TokenResponse> {
        return tokenApi
            .reissueToken(getAuthorizationHeader(authToken), tokenReissueRequestPayload())
            .retry(RETRY_ATTEMPTS_NUMBER)
    }

    fun requestCampaigns(
            authToken: String,
            campaignTypes: Set<String>,
            mediaSource: MediaSource) =
            contextApi
                    .getCampaignsContext(
                            getAuthorizationHeader(authToken),
                            contextRequestPayload(disabledCampaignTypes = campaignTypes, source = mediaSource)
                    )
                    .retry(RETRY_ATTEMPTS_NUMBER)
                    .map { response -> response.context }

    /**
     * Makes a single attempt; unlike the other calls, it has no retry.
     */
    fun store(authToken: String, payload: JSONRPCPayload) =
            analyticsApi.store(authToken, payload)

    /**
     * Token "abc" becomes "JWT abc".
     */
    private fun getAuthorizationHeader(token: String) = "JWT $token"

    companion object {
        /**
         * retry(3) resubscribes after each of up to three errors, so a call is attempted at most
         * four times before the error reaches the subscriber.
         */
        const val RETRY_ATTEMPTS_NUMBER = 3L
    }
}
