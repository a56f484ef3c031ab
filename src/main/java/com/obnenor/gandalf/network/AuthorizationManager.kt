/*
 * Supplies an authorization token, taken from storage when one is kept and otherwise fetched from
 * the backend through NetworkClient. A fetch either returns the stored token at once or queues its
 * callback and starts a plain or reissue request; while that request runs, later callbacks only
 * join the queue. The response is handled on the main thread: the state returns to idle, a
 * received token is stored, and every queued callback gets the same result. Construction drops the
 * stored token when the session counter is empty or the configured language differs from the
 * stored one.
 */
package com.obnenor.gandalf.network

import com.obnenor.gandalf.core.GandalfConfig
import com.obnenor.gandalf.core.GeneralStorage
import com.obnenor.gandalf.network.model.JSONRPCPayload
import com.obnenor.gandalf.network.model.TokenResponse
import com.obnenor.gandalf.session.SessionCounter
import com.obnenor.gandalf.session.isEmpty
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.CopyOnWriteArrayList

import retrofit2.HttpException

internal class AuthorizationManager(
    var client: NetworkClient,
    private val storage: GeneralStorage,
    val config: GandalfConfig,
    sessionCounter: SessionCounter
) {

    @Volatile
    private var state: State = State.IDLE
    private val callbacks: CopyOnWriteArrayList<(Result<String>) -> Unit> = CopyOnWriteArrayList()
    /**
     * Cleared only by a successful response, so after a failed reissue the next fetch tries to
     * reissue again.
     */
    private var shouldReissueToken = false


    init {
        if (sessionCounter.versionSpecificCounter.isEmpty()) {
            resetToken()
        }
        if (storage.languageConfig.isEmpty() || storage.languageConfig != config.language) {
            storage.languageConfig = config.language
            resetToken()
        }
    }

    private fun getCurrentToken() = storage.authToken

    fun fetchAuthorizationToken(callback: (Result<String>) -> Unit) {
        // With no stored token, the reissue path falls back to a plain token request.
        if (shouldReissueToken) {
            getNewToken(callback, getCurrentToken().isNotEmpty())
        } else {
            getToken(callback)
        }
    }

    fun shouldReissueToken(token: String) {
        // the next fetch reissues the token only if the given one is the stored one
        shouldReissueToken = token.isNotEmpty() && token == getCurrentToken()
    }

    fun resetToken() {
        storage.removeAuthToken()
    }

    private fun getToken(callback: (Result<String>) -> Unit) {
        // if there is a token - return it immediately,
        getCurrentToken().takeIf { it.isNotEmpty() }?.let {
            return callback(Result.success(it))
        }

        // otherwise, fetch it from backend and return result.
        getNewToken(callback, false)
    }

    // all waiting callbacks are queued and notified together once the single running request finishes
    private fun getNewToken(callback: (Result<String>) -> Unit, reissue: Boolean) {
        // The callback is queued before the state check, so a caller arriving during LOADING gets
        // the running request's result, even a plain request's result when it asked for a reissue.
        callbacks += callback

        // if token fetching is in progress - wait for the result and get notified
        if (state == State.LOADING) return

        // otherwise, perform request
        state = State.LOADING

        if (reissue) {
            reissueToken()
        } else {
            requestToken()
        }
    }

    private fun requestToken() {
        // The call runs on an IO thread and its result is handled on the main thread; on error,
        // the request payload is used only to build the error message.
        client.requestToken(config)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { body -> processTokenResponse(Result.success(body), null) },
                { error -> processTokenResponse(Result.failure(error), tokenRequestPayload(config)) }
            )
    }

    private fun reissueToken() {
        client.reissueToken(getCurrentToken())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { body -> processTokenResponse(Result.success(body), null) },
                { error -> processTokenResponse(Result.failure(error), tokenReissueRequestPayload()) }
            )
    }

    private fun processTokenResponse(result: Result<TokenResponse>, requestPayload: JSONRPCPayload?) {
        // Reset before any callback runs, so a callback that fetches again starts a new request
        // rather than joining the one that just finished.
        state = State.IDLE
        if (result.isSuccess) {
            val token = result.getOrThrow().token
            // A response without a token reaches callers as a failure.
            if (token != null) {
                onSuccess(token)
            } else {
                onFailure(IllegalStateException("Illegal state: token is empty."))
            }
        } else {
            var error = result.exceptionOrNull()
            // An HTTP error with a body is replaced by one whose message carries that body and the
            // request payload as JSON.
            val errorBody = (error as? HttpException)?.response()?.errorBody()
            if (errorBody != null) {
                val body = errorBody.string()
                val payload = Gson().toJson(requestPayload)
                error = Exception("Error: $body. RequestBody: $payload")
            }
            onFailure(error ?: IllegalStateException("Unknown error"))
        }
    }

    private fun onSuccess(token: String) {
        shouldReissueToken = false
        storage.authToken = token
        // The waiting callbacks leave the queue before they run, so a callback that fetches again
        // stays queued for the request it starts.
        val waiting = callbacks.toList()
        callbacks.clear()
        waiting.forEach { it.invoke(Result.success(token)) }
    }

    private fun onFailure(error: Throwable) {
        val waiting = callbacks.toList()
        callbacks.clear()
        waiting.forEach { it.invoke(Result.failure(error)) }
    }

    enum class State {
        IDLE,
        LOADING
    }
}
