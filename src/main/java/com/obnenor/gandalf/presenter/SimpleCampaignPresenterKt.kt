package com.obnenor.gandalf.presenter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable

import androidx.core.graphics.ColorUtils

import com.obnenor.gandalf.model.Campaign
import com.obnenor.gandalf.model.CreativeBackground
import com.obnenor.gandalf.model.NotificationCampaign
import com.obnenor.gandalf.model.PromoCampaign
import com.obnenor.gandalf.model.RateReviewCampaign
import com.obnenor.gandalf.model.internal.ImageCreative
import com.obnenor.gandalf.model.internal.NotificationAlertCreative
import com.obnenor.gandalf.model.internal.SystemAlertCreative
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

internal val SystemAlertCreative.alertInfo get() = AlertInfo(title, message, closeBtn, actionBtn)
internal val NotificationAlertCreative.alertInfo get() = AlertInfo(title, message, closeBtn)
/**
 * Only promo, notification and rate-review campaigns can be dismissed by the user.
 */
internal val Campaign.isCancelable get() = this is PromoCampaign || this is NotificationCampaign || this is RateReviewCampaign
/**
 * Kept as a separate rule from isCancelable, even though both currently list the same three
 * campaign types.
 */
internal val Campaign.shouldCloseOnCampaignClick: Boolean get() = this is PromoCampaign || this is NotificationCampaign || this is RateReviewCampaign

/**
 * Delivers the bitmap to result only on success. A failed or cleared load never calls result.
 */
internal inline fun Context.loadImageResource(
        imageUrl: String,
        crossinline result: ((Bitmap) -> Unit)) {
    val options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
    Glide.with(this).asBitmap().load(imageUrl).apply(options).into(object : CustomTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            result(resource)
        }

        override fun onLoadCleared(placeholder: Drawable?) { }
    })
}

/**
 * Fullscreen means there is no background, or the background is fully opaque (opacity 100).
 */
internal val ImageCreative.isFullscreen: Boolean get() = this.background == null || this.background?.opacity == 100
/**
 * Maps a percentage to the 0..255 alpha range. For example, opacity 50 gives 50 * 255 / 100 = 127,
 * with integer division.
 */
internal val CreativeBackground.alpha: Int get() = opacity * 255 / 100
/**
 * A null color falls back to black. Color.parseColor throws on a string it cannot parse.
 */
internal val CreativeBackground.colorWithAlpha:Int get() = ColorUtils.setAlphaComponent(color?.let(Color::parseColor) ?: Color.BLACK, alpha)
