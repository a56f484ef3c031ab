package com.obnenor.gandalf.core.lto

import android.content.Context
import com.obnenor.gandalf.counter.CounterStorage

/**
 * storage for lto campaign history
 */
class LtoPrefsStorage(context: Context) : CounterStorage(context, PREFS_NAME) {

    /**
     * Each per-campaign key is a prefix plus the campaign name, for example "impressions.summer"
     * for "summer".
     */
    companion object {
        private const val PREFS_NAME = "gandalf.lto.prefs"

        private fun completeTimeKey(ltoName: String) = "completeTime.${ltoName}"
        private fun activationTimeKey(ltoName: String) = "activateTime.${ltoName}"
        private fun impressionsKey(ltoName: String) = "impressions.${ltoName}"
        private fun rewardsGrantKey(ltoName: String) = "rewards.${ltoName}"
    }

    /**
     * Reverses the parent order to "counter.event", so the counter name leads the key.
     */
    override fun counterKey(event: String, counter: String): String =
        "$counter.$event"

    /**
     * Return last complete time of lto
     */
    fun getLastCompletionTime(name: String): Long =
        getLongValue(completeTimeKey(name))

    /**
     * Set last complete time for lto
     */
    fun setLastCompletionTime(name: String, millis: Long) {
        // The time is stored as given, with no unit conversion.
        setLongValue(completeTimeKey(name), millis)
    }

    /**
     * Return last activation time of lto
     */
    fun getLastActivationTime(name: String): Long =
        getLongValue(activationTimeKey(name))

    /**
     * Set last activation time for lto
     */
    fun setLastActivationTime(name: String, millis: Long) {
        setLongValue(activationTimeKey(name), millis)
    }

    /**
     * Return count lto impression per activation
     */
    fun getImpressionsPerActivation(name: String): Int =
        getIntValue(impressionsKey(name))

    /**
     * Increment count lto impression per activation
     */
    fun incrementImpressionsPerActivation(name: String) {
        // Counts since the last resetCountersPerActivation call, not over all time.
        incrementIntValue(impressionsKey(name))
    }

    /**
     * Reset count lto impression per activation
     */
    private fun resetImpressionsPerActivation(name: String) {
        resetValue(impressionsKey(name))
    }

    /**
     * Return count lto rewards grant per activation
     */
    fun getRewardGrantsPerActivation(name: String): Int =
        getIntValue(rewardsGrantKey(name))

    /**
     * Increment count lto rewards grant per activation
     */
    fun incrementRewardGrantsPerActivation(name: String) {
        incrementIntValue(rewardsGrantKey(name))
    }

    /**
     * Reset count lto rewards grants per activation
     */
    private fun resetRewardGrantsPerActivation(name: String) {
        resetValue(rewardsGrantKey(name))
    }

    /**
     * Clears both per-activation counters together; completion and activation times are kept.
     */
    fun resetCountersPerActivation(name: String) {
        resetImpressionsPerActivation(name)
        resetRewardGrantsPerActivation(name)
    }
}
