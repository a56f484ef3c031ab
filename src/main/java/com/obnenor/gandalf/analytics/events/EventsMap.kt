package com.obnenor.gandalf.analytics.events

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

internal inline fun <reified T> ConcurrentHashMap<String, CopyOnWriteArrayList<T>>.appendEvents(key: String, items: Array<out T>) {
    // getOrPut goes through putIfAbsent, so threads appending to a new key share one list.
    val eventsArray = getOrPut(key) { CopyOnWriteArrayList() }

    eventsArray.addAll(items)

    this[key] = eventsArray
}

internal inline fun <reified T> ConcurrentHashMap<String, CopyOnWriteArrayList<T>>.removeEvents(key: String, items: List<*>) {
    val eventsArray = get(key) ?: CopyOnWriteArrayList()

    // Keeps a missing key from being written back as an empty list.
    if (eventsArray.isEmpty()) return

    (eventsArray as MutableCollection<Any?>).removeAll(items)

    // A key is dropped once its list empties, so the map never holds empty lists.
    if (eventsArray.isEmpty()) {
        this.remove(key)
    } else {
        this[key] = eventsArray
    }
}
