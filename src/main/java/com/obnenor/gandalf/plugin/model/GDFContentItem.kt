/*
 * Flattens a ContentItem for the plugin layer: key and link pass through unchanged, while previews
 * and tags become strings through the jsonString extension.
 */
package com.obnenor.gandalf.plugin.model

import androidx.annotation.Keep
import com.obnenor.gandalf.model.ContentItem
import com.obnenor.gandalf.plugin.jsonString

@Keep
class GDFContentItem(val key: String, val link: String, val previews: String, val tags: String)

/**
 * A getter-only property, so a new GDFContentItem is built on every access and nothing is cached.
 */
internal val ContentItem.mapToGDFContent: GDFContentItem
    get() {
        return GDFContentItem(
                key,
                link,
                previews.jsonString,
                tags.jsonString
        )
    }
