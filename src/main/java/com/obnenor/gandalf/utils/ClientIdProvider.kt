package com.obnenor.gandalf.utils

import com.obnenor.gandalf.core.GeneralStorage
import java.util.UUID

/**
 * Use the provider to get clientId value as a string.
 *
 * @property storage an instance of GeneralStorage used in SDK
 */
internal class ClientIdProvider(private val storage: GeneralStorage) {

    /**
     * Generates the id once, when storage holds an empty one; later instances reuse the stored
     * value.
     */
    init {
        if (storage.clientId.isEmpty()) {
            val newClientId = UUID.randomUUID().toString()
            storage.clientId = newClientId
        }
    }

    fun getClientId(): String {
        return storage.clientId
    }

}
