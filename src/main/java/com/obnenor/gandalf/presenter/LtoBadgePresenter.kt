/*
 * Loads a badge image from a possibly null URL into an ImageView with Glide, with a drawable read
 * from an asset file as the error image. The asset is read synchronously before the request is
 * built. A missing or unreadable asset is logged, and the request then has no error drawable.
 */
package com.obnenor.gandalf.presenter

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.obnenor.gandalf.utils.Logger
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey

/**
 * Loads LTO badge images, falling back to a placeholder from assets on error.
 */
internal class LtoBadgePresenter {
    companion object {
        fun presentBadgeImage(context: Context, imageView: ImageView, imageUrl: String?, placeholder: String?) {
            // A null placeholder path skips the asset read. The use block closes the stream even
            // when decoding throws.
            val placeholderDrawable = placeholder?.let { placeholderPath ->
                try{
                    context.assets.open(placeholderPath).use { stream ->
                        Drawable.createFromStream(stream, null)
                    }
                } catch (e: Exception) {
                    Logger.logError("Can't find placeholder image file: " + placeholder, e)
                    null
                }

            }

            val options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)

            // The signature ties cache entries to the URL string, with an empty key when the URL
            // is null.
            Glide.with(context).asBitmap().load(imageUrl)
                    .error(placeholderDrawable)
                    .signature(ObjectKey(imageUrl ?: ""))
                    .apply(options).into(imageView)
        }
    }
}
