/*
 * Extension helpers that wrap Android platform calls: reading an asset as text, looking up
 * installed packages and their launcher activities, and reading version, locale and screen data
 * from a Context. They also cover time conversions, view visibility, one-shot SharedPreferences
 * edits and delayed Handler posts. Failures in asset reading and package lookup are logged and
 * become null or false instead of being thrown. Locale-based values fall back to US when no locale
 * or an empty field is found.
 */
package com.obnenor.gandalf.utils.extensions

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.AssetManager
import android.os.Build
import android.os.Handler
import android.view.View
import androidx.core.os.HandlerCompat
import com.obnenor.gandalf.R
import com.obnenor.gandalf.utils.Logger
import java.util.Calendar
import java.util.Locale

/**
 * Any exception, such as a missing asset or a read error, is logged and yields null, and `use`
 * closes the reader in both cases.
 */
fun AssetManager.loadStringFromFile(fileName: String): String? = try {
    open(fileName).bufferedReader().use {
        it.readText()
    }
} catch (e: Exception) {
    Logger.logError("Can't load data from file: $fileName", e)
    null
}

internal fun PackageManager.findLauncherActivities(packageName: String): List<ActivityInfo> {
    // With no launch intent the package is missing or has no launcher entry, so the result is an
    // empty list rather than a query.
    val launchIntent: Intent = getLaunchIntentForPackage(packageName) ?: return emptyList()
    val activities: List<ResolveInfo> = queryIntentActivities(launchIntent, 0)
    return activities.map(ResolveInfo::activityInfo)
}

internal val Context.versionName: String
    get() = packageManager.getPackageInfo(packageName, 0).versionName

internal val Context.locale: Locale?
    @Suppress("DEPRECATION")
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        resources.configuration.locales[0]
    } else {
        resources.configuration.locale
    }

internal val Context.countryCode: String
    get() = locale?.country?.takeIf { it.isNotEmpty() } ?: Locale.US.country

internal val Context.languageWithRegion: String
    @Suppress("DEPRECATION")
    get() = locale?.toLanguageTag()?.takeIf { it.isNotEmpty() } ?: Locale.US.toLanguageTag()

internal val Context.isTablet: Boolean
    get() = resources.getBoolean(R.bool.isTablet)

internal val Context.screenDensity: Int
    get() = resources.displayMetrics.densityDpi

internal fun Context.isAppInstalled(bundleId: String) = try {
    packageManager.getPackageInfo(bundleId, PackageManager.GET_ACTIVITIES)
    true
} catch (e: PackageManager.NameNotFoundException) {
    false
} catch (e: Exception) {
    Logger.logError("Can't fetch package info for bundle=$bundleId", e)
    false
}

internal val Long.toFloatingMillis: Double
    get() = this / 1000.0

internal val currentTimeIntervalMillis: Double
    get() = System.currentTimeMillis().toFloatingMillis

val timeZoneOffsetInSeconds: Int
    get() = Calendar.getInstance().timeZone.rawOffset / 1000

var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        // Setting false uses GONE, so the getter also reports false for a view that is INVISIBLE.
        visibility = if (value == true) View.VISIBLE else View.GONE
    }

/**
 * Runs the action on a fresh editor, then commits it asynchronously with apply().
 */
inline fun SharedPreferences.edit(action: SharedPreferences.Editor.() -> Unit) = edit().apply { action.invoke(this) }.apply()

/**
 * Returns the Runnable so the caller can remove it later, and a non-null token also allows removal
 * by token.
 */
fun Handler.postDelayed(delayInMillis: Long, token: Any? = null, action: () -> Unit) = Runnable { action() }.apply {
    if (token == null) {
        this@postDelayed.postDelayed(this, delayInMillis)
    } else {
        HandlerCompat.postDelayed(this@postDelayed, this, token, delayInMillis)
    }
}
