/*
 * Loads the campaigns context from the server and pushes each result to observeContextLoaded. load
 * fetches an auth token, then requests campaigns on the io scheduler and handles the result on the
 * main thread. State stays LOADING from load until success or failure, so repeated load calls are
 * ignored meanwhile. An HTTP error whose body reports an invalid token marks that token for
 * reissue and starts again from the token fetch, still in LOADING. Any other failure is logged and
 * returns the state to IDLE.
 */
package com.obnenor.gandalf.core

import com.obnenor.gandalf.model.CampaignsContext
import com.obnenor.gandalf.model.config.MediaSource
import com.obnenor.gandalf.model.config.User
import com.obnenor.gandalf.network.AuthorizationManager
import com.obnenor.gandalf.network.NetworkClient
import com.obnenor.gandalf.network.model.ErrorResponse
import com.obnenor.gandalf.network.model.invalidTokenError
import com.obnenor.gandalf.session.SessionCounter
import com.obnenor.gandalf.session.isEmpty
import com.obnenor.gandalf.utils.Logger
import com.obnenor.gandalf.utils.extensions.parseJsonString
import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import okhttp3.ResponseBody

import retrofit2.HttpException

/**
 * Describes the common logic of campaigns loading.
 */
internal class CampaignsLoader(
    var client: NetworkClient,
    private val authManager: AuthorizationManager,
    generalStorage: GeneralStorage,
    sessionCounter: SessionCounter,
    private val user: User
) {

    /**
     * Volatile because the token callback may set it on another thread while load reads it on the
     * caller's.
     */
    @Volatile
    private var state: State = State.IDLE
    private val loadSubject: Subject<CampaignsContext> = PublishSubject.create()

    /**
     * Starts from storage, and because it is read on each request, a new value applies to the next
     * request.
     */
    var mediaSource: MediaSource = generalStorage.mediaSource

    init {
        // When the version-specific session counter is empty, the user's used default campaign
        // types are cleared before any request sends them.
        if (sessionCounter.versionSpecificCounter.isEmpty()) {
            user.resetUsedDefaultCampaignTypes()
        }
    }

    /**
     * Will be called every time when campaigns context is loaded.
     */
    fun observeContextLoaded(): Observable<CampaignsContext> =
        loadSubject

    /**
     * Triggers campaigns context loading.
     */
    fun load() {
        // Skips the call while a request is in flight, so overlapping loads never reach the
        // server.
        if (state == State.LOADING) return

        Logger.log("Start context loading.")

        state = State.LOADING
        reloadCampaigns()
    }

    /**
     * Initiates campaigns reload.
     */
    private fun reloadCampaigns() =
        authManager.fetchAuthorizationToken { result ->
            if (result.isSuccess) {
                requestCampaigns(result.getOrThrow())
            } else {
                Logger.logError("Failed to fetch authorization token.", result.exceptionOrNull())
                // Without this reset the loader would stay LOADING and ignore every later load
                // call.
                state = State.IDLE
            }
        }

    /**
     * Requests campaigns from the server.
     */
    private fun requestCampaigns(token: String) {
        client.requestCampaigns(token, user.usedDefaultCampaignTypes, mediaSource)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Reset before emitting, so a subscriber that calls load again is not ignored.
                state = State.IDLE
                loadSubject.onNext(it)
            }, {
                if (it is HttpException) {
                    // A missing error body is passed as null and ends in the IDLE reset below.
                    processErrorResponse(token, it.response()?.errorBody())
                } else {
                    Logger.logError("Failed to request context.", it)
                    state = State.IDLE
                }
            })
    }

    /**
     * Process error response and define next step for campaigns loading.
     */
    private fun processErrorResponse(token: String, response: ResponseBody?) {
        response?.let { Gson().parseJsonString(it.string(), ErrorResponse::class.java) }
            ?.let {
                // Returning here keeps the state LOADING, since reloadCampaigns continues the same
                // load.
                if (it.invalidTokenError) {
                    authManager.shouldReissueToken(token)
                    reloadCampaigns()
                    return
                }
            }
        // Reached for an absent or unparsed body, or any error other than an invalid token.
        state = State.IDLE
    }

    enum class State {
        IDLE,
        LOADING
    }
}
