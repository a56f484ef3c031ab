/*
 * Describes the host app: its name, installed version, launch-activity orientation and
 * first-install data, persisted through GeneralStorage. Constructing it seeds storage with the
 * current version and time if they are still unset, and later reads fall back to live values.
 */
package com.obnenor.gandalf.model.config

import android.content.Context
import android.content.pm.ActivityInfo
import com.obnenor.gandalf.core.GeneralStorage
import com.obnenor.gandalf.utils.extensions.findLauncherActivities
import com.obnenor.gandalf.utils.extensions.versionName
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal class Application(private val context: Context, private val storage: GeneralStorage, val name: String) {
    /**
     * Created lazily, on the first read of firstLaunchDate. Locale.US fixes the digits and
     * calendar, giving output such as 2024-03-05.
     */
    private val dateFormatter: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd", Locale.US)
    }

    val version: String = context.versionName

    /**
     * Each value is written only when storage still holds its unset marker, so the first
     * construction's version and time persist across later launches.
     */
    init {
        if (storage.firstInstalledVersion.isEmpty()) {
            storage.firstInstalledVersion = version
        }
        if (storage.firstLaunchDate == 0L) {
            storage.firstLaunchDate = Calendar.getInstance().timeInMillis
        }
    }

    /**
     * Only the first launcher activity's screenOrientation counts. No launcher activity gives
     * UNKNOWN. Any value outside the portrait and landscape groups, such as unspecified or full
     * sensor, maps to BOTH.
     */
    val supportedOrientation: Orientation
        get() {
            val supportedOrientations = context.packageManager.findLauncherActivities(context.packageName).map {
                it.screenOrientation
            }

            return when (supportedOrientations.firstOrNull()) {
                null -> Orientation.UNKNOWN
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT -> Orientation.PORTRAIT
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE -> Orientation.LANDSCAPE
                else -> Orientation.BOTH
            }
        }
    /**
     * Falls back to the current version if storage was emptied after init.
     */
    val firstInstalledVersion: String
        get() = storage.firstInstalledVersion.let { if (it.isEmpty()) version else it }

    val firstLaunchDate: String
        get() = dateFormatter.format(if (storage.firstLaunchDate == 0L) {
            System.currentTimeMillis()
        } else {
            storage.firstLaunchDate
        })

    /**
     * Integer division truncates, so a stored value of 1_700_000_000_999 ms yields 1_700_000_000
     * s.
     */
    val firstLaunchInSeconds: Long
        get() = (if (storage.firstLaunchDate == 0L) {
            System.currentTimeMillis()
        } else {
            storage.firstLaunchDate
        }) / 1000L
}
