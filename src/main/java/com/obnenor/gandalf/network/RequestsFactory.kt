/*
 * Builds the JSON-RPC request bodies for four remote methods, getToken, reissueToken, getContext
 * and store, each as a JSONRPCPayload whose method string names the call and whose params object
 * carries its arguments. The functions only read their arguments and allocate new objects, so they
 * can be called in any order. Every payload takes an id that defaults to DEFAULT_REQUEST_ID, so
 * callers that pass none send the same id on every request.
 */
package com.obnenor.gandalf.network

import com.obnenor.gandalf.core.GandalfConfig
import com.obnenor.gandalf.model.config.MediaSource
import com.obnenor.gandalf.network.model.ApplicationParams
import com.obnenor.gandalf.network.model.ContextParams
import com.obnenor.gandalf.network.model.DeviceParams
import com.obnenor.gandalf.network.model.JSONRPCPayload
import com.obnenor.gandalf.network.model.ReissueParams
import com.obnenor.gandalf.network.model.SegmentationParams
import com.obnenor.gandalf.network.model.StoreParams
import com.obnenor.gandalf.network.model.TokenParams

/**
 * Used as the JSON-RPC id whenever a caller does not supply one.
 */
const val DEFAULT_REQUEST_ID = "1"

internal fun tokenRequestPayload(config: GandalfConfig,
                                 id: String = DEFAULT_REQUEST_ID
): JSONRPCPayload {
    val app = ApplicationParams(
        name = config.application.name,
        version = config.application.version
    )
    val device = DeviceParams(
        name = config.device.name,
        version = config.device.version
    )
    val segmentation = SegmentationParams(
        lang = config.language,
        country = config.country,
        launchDate = config.application.firstLaunchDate,
        launchAt = config.application.firstLaunchInSeconds,
        newUser = config.user.isNewUser,
        orientation = config.application.supportedOrientation.value
    )
    // The config flag maps inversely. When turnOffGeoIP is true, isGeoIP is false. When it is
    // false or null, isGeoIP is null, which a default Gson serializer leaves out of the JSON.
    val turnOffGeoIP = if (config.turnOffGeoIP == true) false else null
    val params = TokenParams(
        clientId = config.user.id,
        application = app,
        device = device,
        segmentation = segmentation,
        isGeoIP = turnOffGeoIP,
        sdkVersion = "3.3.12"
    )
    return JSONRPCPayload(
        id = id,
        method = "getToken",
        params = params
    )
}

internal fun tokenReissueRequestPayload(id: String = DEFAULT_REQUEST_ID): JSONRPCPayload =
    JSONRPCPayload(
        id = id,
        method = "reissueToken",
        params = ReissueParams(sdkVersion = "3.3.12")
    )

/**
 * id has a default but comes before the required parameters, so callers that want the default must
 * pass disabledCampaignTypes and source by name.
 */
internal fun contextRequestPayload(
    id: String = DEFAULT_REQUEST_ID,
    disabledCampaignTypes: Set<String>,
    source: MediaSource
): JSONRPCPayload =
    JSONRPCPayload(
        id = id,
        method = "getContext",
        params = ContextParams(
            disabledCampaignTypes = disabledCampaignTypes,
            network = source.network,
            campaign = source.campaign,
            adGroup = source.adGroup
        )
    )

internal fun storeRequestPayload(model: String,
                                 objects: List<Any>,
                                 id: String = DEFAULT_REQUEST_ID
): JSONRPCPayload =
    JSONRPCPayload(
        id = id,
        method = "store",
        params = StoreParams(
            model = model,
            objects = objects
        )
    )
