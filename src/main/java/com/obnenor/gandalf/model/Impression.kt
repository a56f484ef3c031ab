/*
 * Records one impression: its counters, the event and session numbers, and optional parameters.
 * updateWithName returns a copy that differs only in its campaign name.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.utils.extensions.jsonString

data class Impression(
  val campaignName: String,
  val isDefaultConfig: Boolean,
  val impressionNumber: Int,
  val sessionImpressionNumber: Int,
  val campaignTypeImpressionNumber: Int,
  val campaignTypeSessionImpressionNumber: Int,
  val eventName: String,
  val eventNumber: Int,
  val sessionEventNumber: Int,
  val sessionNumber: Int,
  val parameters: Map<String, String>?,
) {
  /**
   * This has a getter and no backing field, so the JSON is rebuilt on every read.
   */
  val parametersJsonString: String get() {
    return parameters.jsonString
  }
}

/**
 * Builds a new instance rather than changing this one. The parameters map is passed by reference,
 * so the copy shares it with the original.
 */
fun Impression.updateWithName(campaignName: String): Impression {
  return Impression(
    campaignName = campaignName,
    isDefaultConfig = this.isDefaultConfig,
    impressionNumber = this.impressionNumber,
    sessionImpressionNumber = this.sessionImpressionNumber,
    campaignTypeImpressionNumber = this.campaignTypeImpressionNumber,
    campaignTypeSessionImpressionNumber = this.campaignTypeSessionImpressionNumber,
    eventName = this.eventName,
    eventNumber = this.eventNumber,
    sessionEventNumber = this.sessionEventNumber,
    sessionNumber = this.sessionNumber,
    parameters = this.parameters,
  )
}
