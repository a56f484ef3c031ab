package com.obnenor.gandalf.plugin.model

import androidx.annotation.Keep

/**
 * previews and tags hold JSON strings, not structured values.
 */
@Keep
class GDFContentItem(val key: String, val link: String, val previews: String, val tags: String)
