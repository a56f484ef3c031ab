/*
 * Campaign contract that adds an offer name and an LtoContext.
 */
package com.obnenor.gandalf.model

interface ILtoCampaign : ICampaign {
    val offerName: String
    val ltoContext: LtoContext
}
