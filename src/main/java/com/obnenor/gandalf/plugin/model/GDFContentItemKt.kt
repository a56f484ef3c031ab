package com.obnenor.gandalf.plugin.model

import com.obnenor.gandalf.model.ContentItem
import com.obnenor.gandalf.plugin.jsonString

internal val ContentItem.mapToGDFContent: GDFContentItem
    get() {
        return GDFContentItem(
                key,
                link,
                previews.jsonString,
                tags.jsonString
        )
    }
