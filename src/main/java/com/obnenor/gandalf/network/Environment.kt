/*
 * Names the backend environments and their base URLs; when the system property gandalf.backend.url
 * is set, it overrides both.
 */
package com.obnenor.gandalf.network

import com.obnenor.gandalf.utils.Logger

enum class Environment {
    STAGE,
    PROD;

    val url: String get() = System.getProperty("gandalf.backend.url") ?: when (this) {
        STAGE -> "https://staging.backend.example"
        PROD -> "https://api.backend.example"
    }
    companion object {
        fun fromValue(enumStr: String): Environment {
            return try {
                // valueOf matches exact constant names only, so "stage" logs an error and yields
                // PROD.
                Environment.valueOf(enumStr)
            } catch (e: Exception) {
                Logger.logError("Unknown environment value: ${enumStr}", e)
                Environment.PROD
            }
        }
    }
}
