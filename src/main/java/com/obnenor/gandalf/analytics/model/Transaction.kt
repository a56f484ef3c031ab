/*
 * Describes a transaction whose id defaults to a new random UUID string, so two transactions built
 * with the same type and source are still unequal.
 */
package com.obnenor.gandalf.analytics.model

import java.util.UUID

data class Transaction(
        val id: String = UUID.randomUUID().toString(),
        val type: TransactionType,
        val source: String? = null
) {
    companion object {
        fun income(source: String): Transaction {
            return Transaction(
                    type = TransactionType.INCOME,
                    source = source
            )
        }

        /**
         * Only income sets a source; expense and correction leave it null.
         */
        fun expense(): Transaction {
            return Transaction(
                    type = TransactionType.EXPENSE
            )
        }

        fun correction(): Transaction {
            return Transaction(
                    type = TransactionType.CORRECTION
            )
        }
    }
}
