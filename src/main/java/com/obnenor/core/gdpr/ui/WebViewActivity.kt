/*
 * Shows the page whose address arrives in the URL intent extra and finishes at once when none is
 * given. A GDPRWebViewClient reports page start and finish through a PublishSubject. onCreate
 * observes it on the main thread to show the progress bar while loading and hide it after. The
 * subscription is disposed in onDestroy.
 */
package com.obnenor.core.gdpr.ui

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.obnenor.core.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

class WebViewActivity : AppCompatActivity() {

    companion object {
        /**
         * Intent extra key; GDPRFragment puts the link under it.
         */
        const val URL = "url"
    }

    private val cDisp = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        intent.getStringExtra(URL)?.also { url ->
            GDPRWebViewClient().apply {
                // The subscription is made before the client is attached and the URL loaded, so
                // the PublishSubject cannot emit the first onPageStarted before anyone listens.
                cDisp.add(loadStatus
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { isLoaded ->
                        findViewById<ProgressBar>(R.id.pbLoading).visibility = when(isLoaded) {
                            true -> View.GONE
                            false -> View.VISIBLE
                        }
                    })
            }.also {
                findViewById<WebView>(R.id.webView).webViewClient = it
            }
            // Set before loadUrl so scripts run on the first load.
            findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
            findViewById<WebView>(R.id.webView).loadUrl(url)
        } ?: run {
            finish()
        }

        findViewById<ImageButton>(R.id.closeBtn).setOnClickListener { finish() }
    }

    override fun onDestroy() {
        cDisp.dispose()
        super.onDestroy()
    }

    inner class GDPRWebViewClient: WebViewClient() {

        /**
         * A PublishSubject replays nothing: subscribers get only later events, false on page start
         * and true on page finish.
         */
        val loadStatus: PublishSubject<Boolean> = PublishSubject.create<Boolean>()

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            loadStatus.onNext(false)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            loadStatus.onNext(true)
        }

    }

}
