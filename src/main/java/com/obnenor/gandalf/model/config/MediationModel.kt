/*
 * Attribution provider choices: Appsflyer or Adjust.
 */
package com.obnenor.gandalf.model.config

enum class MediationModel {
    APPSFLYER,
    ADJUST
}
