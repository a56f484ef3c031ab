/*
 * Builds a device descriptor from the Context and OS. name joins the form factor with a density
 * bucket, and version is the SDK level as a string.
 */
package com.obnenor.gandalf.model.config

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import com.obnenor.gandalf.utils.extensions.screenDensity
import com.obnenor.gandalf.utils.extensions.isTablet
import java.util.Locale

internal class Device(private val context: Context) {
    /**
     * For example, a tablet at 320 dpi gives "tablet-xhdpi".
     */
    val name: String
        get() = "$type-$density"

    val version: String
        get() = Build.VERSION.SDK_INT.toString()

    /**
     * Checks run from highest to lowest and the first threshold reached wins. So 400 dpi is below
     * XXHIGH (480) but at least XHIGH (320), which gives xhdpi. Anything under 160 gives ldpi.
     */
    private val density: String
        get() = when {
                context.screenDensity >= DisplayMetrics.DENSITY_XXXHIGH -> "xxxhdpi"
                context.screenDensity >= DisplayMetrics.DENSITY_XXHIGH -> "xxhdpi"
                context.screenDensity >= DisplayMetrics.DENSITY_XHIGH -> "xhdpi"
                context.screenDensity >= DisplayMetrics.DENSITY_HIGH -> "hdpi"
                context.screenDensity >= DisplayMetrics.DENSITY_MEDIUM -> "mdpi"
                else -> "ldpi"
            }

    private val type: String
        get() = if (context.isTablet) "tablet" else "phone"

    private val ratio: String
        get() {
            val metrics = context.resources.displayMetrics

            return String.format(Locale.US, "%.3f", metrics.heightPixels.toFloat() / metrics.widthPixels)
        }
}
