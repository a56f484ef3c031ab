/*
 * Finds content items by group and key, optionally narrowed by tags, from a map that stays unset
 * until assigned. The earliest and latest lookups share one helper. That helper returns the sole
 * item for a key, or else the first item carrying the wanted tag.
 */
package com.obnenor.gandalf.core

import com.obnenor.gandalf.model.ContentGroup
import com.obnenor.gandalf.model.ContentItem

internal class ContentProvider {

    companion object {
        private const val TAG_EARLIEST = "earliest"
        private const val TAG_LATEST = "latest"
    }

    /**
     * While this is null, every lookup returns an empty list or null.
     */
    var content: Map<String, ContentGroup>? = null

    fun getContentList(
        groupKey: String,
        contentKey: String,
        tags: List<String> = emptyList()
    ): List<ContentItem> =
        content?.get(groupKey)?.let { group ->
            group.items
                .filter { item -> item.key == contentKey }
                .filter { item ->
                    val commonTags = tags
                        .filter { it.isNotBlank() }
                        .toSet()
                    // Blank tags are ignored. With no tags left, every item with the key passes;
                    // otherwise an item needs all of the tags.
                    commonTags.isEmpty() || item.tags.containsAll(commonTags)
                }
        } ?: emptyList()


    //Return the only matching item, or else the first one with earliest tag
    fun getEarliestContent(groupKey: String, contentKey: String) =
        getContentItem(groupKey, contentKey, TAG_EARLIEST)

    //Return the only matching item, or else the first one with latest tag
    fun getLatestContent(groupKey: String, contentKey: String) =
        getContentItem(groupKey, contentKey, TAG_LATEST)

    private fun getContentItem(
        groupKey: String,
        contentKey: String,
        tag: String
    ): ContentItem? {
        // Reads the list with no tag filter, so a single item is returned whether or not it has
        // the tag. With no items, or none carrying the tag, the result is null.
        val itemsList = getContentList(groupKey, contentKey)
        return if (itemsList.size == 1) {
            itemsList.first()
        } else {
            itemsList.find { item -> item.tags.contains(tag) }
        }
    }
}
