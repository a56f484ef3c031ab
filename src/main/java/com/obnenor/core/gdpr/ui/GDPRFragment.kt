/*
 * Shows a consent screen whose background, title, body, button texts and colors, optional
 * more-info URL and optional Lottie animation are set through Builder, which writes them into the
 * fragment arguments under BundleKeys. onCreate reads those arguments over built-in defaults, and
 * onViewCreated applies them to the inflated layout. The more button opens WebViewActivity with
 * the URL, and the accept button records consent through GDPR.
 */
package com.obnenor.core.gdpr.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.obnenor.core.R
import com.obnenor.core.gdpr.GDPR

class GDPRFragment : Fragment() {

    companion object

    /**
     * Asset path passed to LottieAnimationView.setAnimation; null leaves the animation view
     * untouched.
     */
    private var lottiePath: String? = null

    /**
     * Null hides the more button entirely; any value makes it visible and clickable.
     */
    private var moreUrl: String? = null
    /**
     * These defaults apply whenever the arguments lack the matching key; the background default is
     * a color resource, which setBackgroundResource also accepts.
     */
    @DrawableRes private var backgroundResId = R.color.white
    @StringRes private var titleResID = R.string.gdpr_dialog_welcome
    @StringRes private var contentResId = R.string.gdpr_dialog_body
    @StringRes private var moreBtnTextResId = R.string.gdpr_dialog_more
    @ColorRes private var moreBtnColorResId = R.color.oliveButton
    @StringRes private var acceptBtnTextResId = R.string.gdpr_dialog_accept
    @ColorRes private var acceptBtnColorResId = R.color.oliveButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments every field keeps its default; each getInt falls back to the current
        // value when its key is missing.
        arguments?.let {
            backgroundResId = it.getInt(BundleKeys.BACKGROUND.key, backgroundResId)
            titleResID = it.getInt(BundleKeys.TITLE.key, titleResID)
            contentResId = it.getInt(BundleKeys.CONTENT.key, contentResId)
            // Read without a default, so a missing key yields null and hides the more button.
            moreUrl = it.getString(BundleKeys.MORE_URL.key)
            moreBtnTextResId = it.getInt(BundleKeys.BTN_MORE.key, moreBtnTextResId)
            moreBtnColorResId = it.getInt(BundleKeys.BTN_MORE_COLOR.key, moreBtnColorResId)
            acceptBtnTextResId = it.getInt(BundleKeys.BTN_ACCEPT.key, acceptBtnTextResId)
            acceptBtnColorResId = it.getInt(BundleKeys.BTN_ACCEPT_COLOR.key, acceptBtnColorResId)
            lottiePath = it.getString(BundleKeys.LOTTIE.key, null)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gdpr, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ConstraintLayout>(R.id.mainBg).setBackgroundResource(backgroundResId)
        requireView().findViewById<TextView>(R.id.txtTitle).text = getString(titleResID)
        requireView().findViewById<TextView>(R.id.txtBody).text = getString(contentResId)
        requireView().findViewById<Button>(R.id.btnMore).apply {
            text = getString(moreBtnTextResId)
            // ContextCompat.getColor turns the resource id into an ARGB int; passing the id itself
            // would be read as a color value.
            setTextColor(ContextCompat.getColor(context, moreBtnColorResId))

            // With a URL the button is shown and opens WebViewActivity, which reads it from the
            // URL extra; without one it is set GONE.
            moreUrl?.also { url ->
                visibility = View.VISIBLE
                setOnClickListener { _ ->
                    Intent(context, WebViewActivity::class.java).apply {
                        putExtra(WebViewActivity.URL, url)
                    }.also(::startActivity)
                }
            } ?: run {
                visibility = View.GONE
            }
        }
        requireView().findViewById<Button>(R.id.btnAccept).apply {
            text = getString(acceptBtnTextResId)
            setTextColor(ContextCompat.getColor(context, acceptBtnColorResId))
            // A fresh GDPR reads the same "gdpr" preferences, so setting granted to true reaches
            // existing status observers such as whenGranted callers.
            setOnClickListener { GDPR(context).grant() }
        }
        // Runs only with a path; the safe call also skips it if the layout has no such view.
        lottiePath?.also { lottie ->
            requireView().findViewById<LottieAnimationView>(R.id.lottieAnimation)?.apply {
                setAnimation(lottie)
                playAnimation()
                repeatCount = LottieDrawable.INFINITE
            }
        }
    }

    /**
     * Shared by Builder and onCreate, so writer and reader always use the same key strings.
     */
    enum class BundleKeys(val key: String) {
        BACKGROUND("background"),
        TITLE("title"),
        CONTENT("content"),
        MORE_URL("more_url"),
        BTN_MORE("more_btn"),
        BTN_MORE_COLOR("more_btn_color"),
        BTN_ACCEPT("accept_btn"),
        BTN_ACCEPT_COLOR("accept_btn_color"),
        LOTTIE("lottie_path"),
    }

    /**
     * Each setter returns the Builder for chaining; unset values fall back to the fragment
     * defaults.
     */
    class Builder {

        private val args = Bundle()

        fun setBackground(@DrawableRes backgroundResId: Int) = apply {
            args.putInt(BundleKeys.BACKGROUND.key, backgroundResId)
        }

        fun setTitle(@StringRes titleResId: Int) = apply {
            args.putInt(BundleKeys.TITLE.key, titleResId)
        }

        fun setBody(@StringRes bodyResId: Int) = apply {
            args.putInt(BundleKeys.CONTENT.key, bodyResId)
        }

        fun setMoreUrl(url: String) = apply {
            args.putString(BundleKeys.MORE_URL.key, url)
        }

        fun setMoreButtonText(@StringRes textResId: Int) = apply {
            args.putInt(BundleKeys.BTN_MORE.key, textResId)
        }

        fun setMoreButtonTextColor(@ColorRes colorResId: Int) = apply {
            args.putInt(BundleKeys.BTN_MORE_COLOR.key, colorResId)
        }

        fun setAcceptButtonText(@StringRes textResId: Int) = apply {
            args.putInt(BundleKeys.BTN_ACCEPT.key, textResId)
        }

        fun setAcceptButtonTextColor(@ColorRes colorResId: Int) = apply {
            args.putInt(BundleKeys.BTN_ACCEPT_COLOR.key, colorResId)
        }

        fun setLottieAssetsPath(path: String) = apply {
            args.putString(BundleKeys.LOTTIE.key, path)
        }

        /**
         * Stores the Bundle as arguments, which the fragment manager keeps when the system
         * re-creates the fragment.
         */
        fun build() = GDPRFragment().also { fragment ->
            fragment.arguments = args
        }

    }

}
