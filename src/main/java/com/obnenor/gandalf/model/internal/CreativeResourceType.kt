/*
 * Kinds of content a CreativeResource URL can point to.
 */
package com.obnenor.gandalf.model.internal

enum class CreativeResourceType {
    IMAGE,
    LOTTIE,
    COMPRESSED_LOTTIE
}
