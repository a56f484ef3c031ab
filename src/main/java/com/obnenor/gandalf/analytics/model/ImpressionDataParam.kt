/*
 * Each constant carries a string key that does not always match its constant name, so use key and
 * not name.
 */
package com.obnenor.gandalf.analytics.model

enum class ImpressionDataParam(val key: String) {

    AD_UNIT_ID("adUnitId"),
    NETWORK_NAME("networkName"),
    IMPRESSION_ID("impression_id"),
    REVENUE("publisher_revenue"),
    REVENUE_PRECISION("precision")

}
