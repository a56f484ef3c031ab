/*
 * Stores one consent flag under "granted" in the private "gdpr" shared preferences, defaulting to
 * false. grant, revoke and isGranted write or read it directly through RxSharedPreferences. status
 * turns the same preference into an Observable.
 */
package com.obnenor.core.gdpr

import android.content.Context
import com.f2prateek.rx.preferences2.Preference
import com.f2prateek.rx.preferences2.RxSharedPreferences
import io.reactivex.Observable

class GDPR(context: Context) {
    
    private val prefs = GDPRPreferences(context)
    /**
     * distinctUntilChanged drops repeated writes of the same value, so subscribers see only
     * changes.
     */
    val status: Observable<Boolean> = prefs.granted.asObservable().distinctUntilChanged()

    fun grant() {
        prefs.grantGDPR()
    }

    fun revoke() {
        prefs.revokeGDPR()
    }

    fun isGranted(): Boolean {
        return prefs.isGDPRGranted()
    }

    inner class GDPRPreferences(context: Context) {
        private val rxSharedPreferences = RxSharedPreferences.create(
            context.getSharedPreferences("gdpr", Context.MODE_PRIVATE)
        )

        val granted: Preference<Boolean> get() = rxSharedPreferences.getBoolean("granted", false)

        fun isGDPRGranted(): Boolean {
            return granted.get()
        }

        fun grantGDPR() {
            granted.set(true)
        }

        fun revokeGDPR() {
            granted.set(false)
        }

    }

}
