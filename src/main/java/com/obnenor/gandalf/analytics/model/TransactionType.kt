/*
 * Gives each transaction type a string key that differs from its constant name.
 */
package com.obnenor.gandalf.analytics.model

enum class TransactionType(val key: String) {

    INCOME("receive"),
    EXPENSE("spend"),
    CORRECTION("spend_correction");

}
