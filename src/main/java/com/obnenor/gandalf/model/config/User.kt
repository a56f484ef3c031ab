/*
 * Wraps a user id and new-user flag, and tracks used default campaign types in GeneralStorage.
 */
package com.obnenor.gandalf.model.config

import com.obnenor.gandalf.core.GeneralStorage

internal class User(val id: String, val isNewUser: Boolean, private val storage: GeneralStorage) {
    val usedDefaultCampaignTypes: Set<String>
        get() = storage.usedDefaultCampaignTypes
    fun addUsedDefaultCampaignType(type: String) {
        // The stored set is copied before adding, and the result is written back through the
        // setter. Duplicates collapse, leaving the set unchanged.
        storage.usedDefaultCampaignTypes = HashSet(this.usedDefaultCampaignTypes).also {
            it.add(type)
        }
    }

    fun resetUsedDefaultCampaignTypes() {
        storage.usedDefaultCampaignTypes = emptySet()
    }
}
