/*
 * Campaign contract that adds one Creative to the type and info.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.Creative

interface ICampaignWithCreative : ICampaign {
    val creative: Creative
}
