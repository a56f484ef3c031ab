/*
 * Enumerates three app stores; the enum carries no data or behavior.
 */
package com.obnenor.core

enum class Store {
    Google, Huawei, Amazon
}
