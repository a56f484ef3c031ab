/*
 * Buffers analytics events in twelve concurrent maps, one per event kind, each mapping a string
 * key (a model) to a copy-on-write list. Writers call the typed append overloads, which the
 * compiler routes by argument type to the matching map. Readers list keys with getEventModels,
 * take a snapshot for one key with eventsByModel, and later pass those same events to remove.
 * removeEvents deletes a key once its list empties, which keeps hasEvents and getEventModels
 * limited to keys that still hold events; an append of zero events, however, leaves an empty list
 * in place.
 */
package com.obnenor.gandalf.analytics.events

import com.google.gson.annotations.SerializedName
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Each kind defaults to an empty map. The Gson names differ from the Kotlin names for
 * purchaseEvents (inAppEvents) and firebaseMappingEvents (firebaseEvents), so renaming either side
 * changes the serialized format.
 */
class EventsMap(
    @SerializedName(value = "simpleEvents")
    val simpleEvents: ConcurrentHashMap<String, CopyOnWriteArrayList<SimpleAnalyticsEvent>> = ConcurrentHashMap(),

    @SerializedName(value = "invalidElementEvents")
    val invalidElementEvents: ConcurrentHashMap<String, CopyOnWriteArrayList<InvalidNativeElementEvent>> = ConcurrentHashMap(),

    @SerializedName(value = "campaignImpressions")
    val campaignImpressions: ConcurrentHashMap<String, CopyOnWriteArrayList<CampaignImpressionEvent>> = ConcurrentHashMap(),

    @SerializedName(value = "adsImpressions")
    val adsImpressions: ConcurrentHashMap<String, CopyOnWriteArrayList<AdsImpressionEvent>> = ConcurrentHashMap(),

    @SerializedName(value = "failImpressions")
    val failImpressions: ConcurrentHashMap<String, CopyOnWriteArrayList<ImpressionFailEvent>> = ConcurrentHashMap(),

    @SerializedName(value = "inAppEvents")
    val purchaseEvents: ConcurrentHashMap<String, CopyOnWriteArrayList<ProductPurchaseEvent>> = ConcurrentHashMap(),

    @SerializedName(value = "sessionEvents")
    val sessionEvents: ConcurrentHashMap<String, CopyOnWriteArrayList<CustomSessionEvent>> = ConcurrentHashMap(),

    @SerializedName(value = "startEndSessionEvents")
    val startEndSessionEvents: ConcurrentHashMap<String, CopyOnWriteArrayList<StartEndSessionEvent>> = ConcurrentHashMap(),

    @SerializedName(value = "trackInstallEvents")
    val trackInstallEvents: ConcurrentHashMap<String, CopyOnWriteArrayList<TrackInstallEvent>> = ConcurrentHashMap(),

    @SerializedName(value = "transactionEvents")
    val transactionEvents: ConcurrentHashMap<String, CopyOnWriteArrayList<TransactionEvent>> = ConcurrentHashMap(),

    @SerializedName(value = "firebaseEvents")
    val firebaseMappingEvents: ConcurrentHashMap<String, CopyOnWriteArrayList<FirebaseMappingEvent>> = ConcurrentHashMap(),

    @SerializedName(value = "mailingStatusEvents")
    val mailingStatusEvents: ConcurrentHashMap<String, CopyOnWriteArrayList<MailingStatusMappingEvent>> = ConcurrentHashMap()
) {

    // True when at least one map has any key, even a key whose list is empty.
    val hasEvents: Boolean
        get() {
            return !(simpleEvents.isEmpty()
                    && invalidElementEvents.isEmpty()
                    && campaignImpressions.isEmpty()
                    && adsImpressions.isEmpty()
                    && failImpressions.isEmpty()
                    && purchaseEvents.isEmpty()
                    && sessionEvents.isEmpty()
                    && startEndSessionEvents.isEmpty()
                    && trackInstallEvents.isEmpty()
                    && transactionEvents.isEmpty()
                    && firebaseMappingEvents.isEmpty()
                    && mailingStatusEvents.isEmpty())
        }

    // Builds a new set from the keys of all maps, so a key used in several maps appears once, and
    // later changes to the maps do not show up in it.
    fun getEventModels(): Set<String> {
        return mutableSetOf<String>().also {
            it.addAll(simpleEvents.keys)
            it.addAll(invalidElementEvents.keys)
            it.addAll(campaignImpressions.keys)
            it.addAll(adsImpressions.keys)
            it.addAll(failImpressions.keys)
            it.addAll(purchaseEvents.keys)
            it.addAll(sessionEvents.keys)
            it.addAll(startEndSessionEvents.keys)
            it.addAll(trackInstallEvents.keys)
            it.addAll(transactionEvents.keys)
            it.addAll(firebaseMappingEvents.keys)
            it.addAll(mailingStatusEvents.keys)
        }
    }

    // Checks the maps in declaration order and returns an ArrayList copy from the first map that
    // has the key, so a key shared by two maps only ever yields the earlier map's events. The copy
    // stays fixed while appends continue, so it can later be passed to remove. Returns null when
    // no map has the key, or when another thread removes the key between containsKey and the read.
    fun eventsByModel(model: String): List<Any>? {
        return when {
            simpleEvents.containsKey(model) -> simpleEvents[model]?.let { ArrayList(it) }
            invalidElementEvents.containsKey(model) -> invalidElementEvents[model]?.let { ArrayList(it) }
            campaignImpressions.containsKey(model) -> campaignImpressions[model]?.let { ArrayList(it) }
            adsImpressions.containsKey(model) -> adsImpressions[model]?.let { ArrayList(it) }
            failImpressions.containsKey(model) -> failImpressions[model]?.let { ArrayList(it) }
            purchaseEvents.containsKey(model) -> purchaseEvents[model]?.let { ArrayList(it) }
            sessionEvents.containsKey(model) -> sessionEvents[model]?.let { ArrayList(it) }
            startEndSessionEvents.containsKey(model) -> startEndSessionEvents[model]?.let { ArrayList(it) }
            trackInstallEvents.containsKey(model) -> trackInstallEvents[model]?.let { ArrayList(it) }
            transactionEvents.containsKey(model) -> transactionEvents[model]?.let { ArrayList(it) }
            firebaseMappingEvents.containsKey(model) -> firebaseMappingEvents[model]?.let { ArrayList(it) }
            mailingStatusEvents.containsKey(model) -> mailingStatusEvents[model]?.let { ArrayList(it) }
            else -> null
        }
    }

    // Overloads resolve on the static vararg type, so each call lands in exactly one map; passing
    // no events still creates an empty list for the key.
    fun append(key: String, vararg events: SimpleAnalyticsEvent) = simpleEvents.appendEvents(key, events)
    fun append(key: String, vararg events: InvalidNativeElementEvent) = invalidElementEvents.appendEvents(key, events)
    fun append(key: String, vararg events: CampaignImpressionEvent) = campaignImpressions.appendEvents(key, events)
    fun append(key: String, vararg events: AdsImpressionEvent) = adsImpressions.appendEvents(key, events)
    fun append(key: String, vararg events: ImpressionFailEvent) = failImpressions.appendEvents(key, events)
    fun append(key: String, vararg events: ProductPurchaseEvent) = purchaseEvents.appendEvents(key, events)
    fun append(key: String, vararg events: CustomSessionEvent) = sessionEvents.appendEvents(key, events)
    fun append(key: String, vararg events: StartEndSessionEvent) = startEndSessionEvents.appendEvents(key, events)
    fun append(key: String, vararg events: TrackInstallEvent) = trackInstallEvents.appendEvents(key, events)
    fun append(key: String, vararg events: TransactionEvent) = transactionEvents.appendEvents(key, events)
    fun append(key: String, vararg events: FirebaseMappingEvent) = firebaseMappingEvents.appendEvents(key, events)
    fun append(key: String, vararg events: MailingStatusMappingEvent) = mailingStatusEvents.appendEvents(key, events)

    // Copies every event of the given map into this one
    fun appendAllEvents(events: EventsMap) {
        // toTypedArray snapshots each source list before spreading it into append. Nothing is
        // deduplicated, so merging the same map twice, or a map into itself, doubles its events.
        events.simpleEvents.forEach { (key, value) -> append(key, *value.toTypedArray()) }
        events.invalidElementEvents.forEach { (key, value) -> append(key, *value.toTypedArray()) }
        events.campaignImpressions.forEach { (key, value) -> append(key, *value.toTypedArray()) }
        events.adsImpressions.forEach { (key, value) -> append(key, *value.toTypedArray()) }
        events.failImpressions.forEach { (key, value) -> append(key, *value.toTypedArray()) }
        events.purchaseEvents.forEach { (key, value) -> append(key, *value.toTypedArray()) }
        events.sessionEvents.forEach { (key, value) -> append(key, *value.toTypedArray()) }
        events.startEndSessionEvents.forEach { (key, value) -> append(key, *value.toTypedArray()) }
        events.trackInstallEvents.forEach { (key, value) -> append(key, *value.toTypedArray()) }
        events.transactionEvents.forEach { (key, value) -> append(key, *value.toTypedArray()) }
        events.firebaseMappingEvents.forEach { (key, value) -> append(key, *value.toTypedArray()) }
        events.mailingStatusEvents.forEach { (key, value) -> append(key, *value.toTypedArray()) }
    }

    // The caller's list carries no kind, so removal is tried on the key in every map, and
    // removeAll matches by equals. For example, removing [e1, e2] from a key holding [e1, e2, e3]
    // leaves [e3], and removing all three drops the key.
    fun remove(key: String, events: List<Any>) = this.run {
        simpleEvents.removeEvents(key, events)
        invalidElementEvents.removeEvents(key, events)
        campaignImpressions.removeEvents(key, events)
        adsImpressions.removeEvents(key, events)
        failImpressions.removeEvents(key, events)
        purchaseEvents.removeEvents(key, events)
        sessionEvents.removeEvents(key, events)
        startEndSessionEvents.removeEvents(key, events)
        trackInstallEvents.removeEvents(key, events)
        transactionEvents.removeEvents(key, events)
        firebaseMappingEvents.removeEvents(key, events)
        mailingStatusEvents.removeEvents(key, events)
    }
}

internal inline fun <reified T> ConcurrentHashMap<String, CopyOnWriteArrayList<T>>.appendEvents(key: String, items: Array<out T>) {
    // getOrPut goes through putIfAbsent, so threads appending to a new key share one list.
    val eventsArray = getOrPut(key) { CopyOnWriteArrayList() }

    // The whole batch is added with one array copy, so readers see either none or all of it.
    eventsArray.addAll(items)

    // Reinserting the list means that if another thread removed the key after getOrPut, the
    // appended events are stored again rather than left in a detached list.
    this[key] = eventsArray
}

/**
 * The items are untyped, so the list is cast to MutableCollection<Any?> before removeAll, and
 * matching relies on equals whatever the items' type.
 */
internal inline fun <reified T> ConcurrentHashMap<String, CopyOnWriteArrayList<T>>.removeEvents(key: String, items: List<*>) {
    // A missing key becomes an empty list, which the next check turns into an early return without
    // touching the map.
    val eventsArray = get(key) ?: CopyOnWriteArrayList()

    if (eventsArray.isEmpty()) return

    (eventsArray as MutableCollection<Any?>).removeAll(items)

    // Dropping an emptied key removes it from getEventModels and from the hasEvents check.
    if (eventsArray.isEmpty()) {
        this.remove(key)
    } else {
        // Putting the list back restores the key if another thread removed it in the meantime.
        this[key] = eventsArray
    }
}
