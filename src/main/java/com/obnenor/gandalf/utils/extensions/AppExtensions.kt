/*
 * Warms caches before use: an image is fetched into Glide's caches, and a page is loaded in a
 * throwaway WebView.
 */
package com.obnenor.gandalf.utils.extensions

import android.content.Context
import android.webkit.WebView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

internal fun Context.preloadImage(url: String?) {
	val options: RequestOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
	// submit() starts the load with no target, and DiskCacheStrategy.ALL keeps both source and
	// decoded data on disk.
	Glide.with(this).asBitmap().load(url).apply(options).submit()
}

internal fun Context.preloadWebPage(url: String) {
	// The Observable only moves the work to the main thread, where the WebView must be created,
	// and the WebView is not kept.
	Observable.just(true)
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe { WebView(this).loadUrl(url) }
}
