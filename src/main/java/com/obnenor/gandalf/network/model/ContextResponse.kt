/*
 * Holds a JSON-RPC reply; "result" maps to context, which stays an empty CampaignsContext when
 * absent.
 */
package com.obnenor.gandalf.network.model

import com.obnenor.gandalf.model.CampaignsContext
import com.google.gson.annotations.SerializedName

internal class ContextResponse {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("result")
    var context: CampaignsContext = CampaignsContext()
}
