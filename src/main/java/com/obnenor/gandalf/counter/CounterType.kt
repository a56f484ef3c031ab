/*
 * Supplies the key fragment that storage joins with an event name.
 */
package com.obnenor.gandalf.counter

interface CounterType {
    fun getKey(): String
}
