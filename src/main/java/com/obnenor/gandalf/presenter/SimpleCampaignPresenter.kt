/*
 * Shows campaigns as dialogs. Each public present method checks its inputs, takes the first
 * product where one is needed, and hands off to presentCampaign, which picks an alert dialog or an
 * image dialog by creative type. Image creatives are loaded through Glide and shown only if the
 * bitmap arrives before the optional timeout fires. Three fields track the single campaign on
 * screen: presentedDialog, presentedCampaign and presentedCampaignCallback. A new presentation
 * first closes the current one, and closeDialog clears all three fields. The caller's
 * CampaignPresenterCallback is told about impressions, clicks, closes and impression failures.
 */
package com.obnenor.gandalf.presenter

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.ColorUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.obnenor.gandalf.R
import com.obnenor.gandalf.model.BonusCampaign
import com.obnenor.gandalf.model.Campaign
import com.obnenor.gandalf.model.CampaignInAppProduct
import com.obnenor.gandalf.model.CampaignProduct
import com.obnenor.gandalf.model.CampaignRewardedProduct
import com.obnenor.gandalf.model.CreativeBackground
import com.obnenor.gandalf.model.InAppCampaign
import com.obnenor.gandalf.model.MixedCampaign
import com.obnenor.gandalf.model.NotificationCampaign
import com.obnenor.gandalf.model.PromoCampaign
import com.obnenor.gandalf.model.PromoDestination
import com.obnenor.gandalf.model.RateReviewCampaign
import com.obnenor.gandalf.model.RewardedVideoCampaign
import com.obnenor.gandalf.model.SubscriptionCampaign
import com.obnenor.gandalf.model.internal.Creative
import com.obnenor.gandalf.model.internal.ImageCreative
import com.obnenor.gandalf.model.internal.NotificationAlertCreative
import com.obnenor.gandalf.model.internal.SystemAlertCreative
import com.obnenor.gandalf.utils.Logger
import com.obnenor.gandalf.utils.extensions.screenWidth
import com.obnenor.gandalf.utils.extensions.setupInsets
import com.obnenor.gandalf.utils.extensions.showFullScreen

/**
 * popupCreativeStyle is a style resource applied only to popup image dialogs.
 * isCreativesCancelable makes any image creative cancelable once its close button shows, whatever
 * the campaign type. When animator is null, popups close at once without an exit animation.
 */
internal class SimpleCampaignPresenter(
    private val popupCreativeStyle: Int? = null,
    private val isCreativesCancelable: Boolean = false,
    private val animator: DefaultCreativeAnimator? = null
) {

    /**
     * Assigned only after a dialog is shown, and nulled by closeDialog.
     */
    private var presentedDialog: Dialog? = null
    /**
     * For image creatives this is set only when the bitmap arrives. While an image is still
     * loading, isCampaignPresented stays false.
     */
    internal var presentedCampaign: Campaign? = null
    internal var presentedCampaignCallback: CampaignPresenterCallback? = null

    /**
     * Depends only on presentedCampaign, not on whether presentedDialog is non-null.
     */
    val isCampaignPresented: Boolean
        get() = presentedCampaign != null

    /**
     * Needs no product. A click on the creative forwards campaign.destination to redirection.
     */
    fun presentPromoCampaign(activity: Activity,
                             campaign: PromoCampaign,
                             timeout: Int? = null,
                             callback: CampaignPresenterCallback,
                             redirection: (PromoDestination) -> Unit) {

        presentCampaign(activity, campaign, campaign.creative, timeout, callback) {
            redirection(campaign.destination)
        }
    }

    /**
     * Only the first product is ever offered. With an empty product list the method logs an error
     * and returns, and no callback method (not even onCampaignImpressionFail) is invoked.
     */
    fun presentSubscriptionCampaign(activity: Activity,
                                    campaign: SubscriptionCampaign,
                                    timeout: Int? = null,
                                    callback: CampaignPresenterCallback,
                                    productClickListener: (CampaignProduct) -> Unit) {

        val product = campaign.products.firstOrNull()
        if (product == null) {
            val errMsg = "Can't present subscription campaign (${campaign.name}). Product info is missed."
            Logger.logError(errMsg, IllegalArgumentException(errMsg))
            return
        }

        presentCampaign(activity, campaign, campaign.creative, timeout, callback) {
            productClickListener(product)
        }
    }

    /**
     * Follows the same first-product rule as presentSubscriptionCampaign, using in-app products.
     */
    fun presentInAppCampaign(activity: Activity,
                             campaign: InAppCampaign,
                             timeout: Int? = null,
                             callback: CampaignPresenterCallback,
                             productClickListener: (CampaignInAppProduct) -> Unit) {

        val product = campaign.products.firstOrNull()
        if (product == null) {
            val errMsg = "Can't present inApp campaign (${campaign.name}). Product info is missed."
            Logger.logError(errMsg, IllegalArgumentException(errMsg))
            return
        }

        presentCampaign(activity, campaign, campaign.creative, timeout, callback) {
            productClickListener(product)
        }
    }

    /**
     * No click listener is passed, so a click is reported only through callback.onCampaignClick.
     * The timeout parameter comes after callback here, unlike the product-based methods.
     */
    fun presentNotificationCampaign(activity: Activity,
                                    campaign: NotificationCampaign,
                                    callback: CampaignPresenterCallback,
                                    timeout: Int? = null) {

        presentCampaign(activity, campaign, campaign.creative, timeout, callback)
    }

    /**
     * Follows the same first-product rule, using rewarded products.
     */
    fun presentRewardedCampaign(activity: Activity,
                                campaign: RewardedVideoCampaign,
                                timeout: Int? = null,
                                callback: CampaignPresenterCallback,
                                productClickListener: (CampaignRewardedProduct) -> Unit) {

        val product = campaign.products.firstOrNull()
        if (product == null) {
            val errMsg = "Can't present reward campaign (${campaign.name}). Product info is missed."
            Logger.logError(errMsg, IllegalArgumentException(errMsg))
            return
        }

        presentCampaign(activity, campaign, campaign.creative, timeout, callback) {
            productClickListener(product)
        }
    }

    /**
     * Follows the same first-product rule for bonus campaigns.
     */
    fun presentBonusCampaign(activity: Activity,
                             campaign: BonusCampaign,
                             timeout: Int? = null,
                             callback: CampaignPresenterCallback,
                             productClickListener: (CampaignProduct) -> Unit) {

        val product = campaign.products.firstOrNull()
        if (product == null) {
            val errMsg = "Can't present bonus campaign (${campaign.name}). Product info is missed."
            Logger.logError(errMsg, IllegalArgumentException(errMsg))
            return
        }

        presentCampaign(activity, campaign, campaign.creative, timeout, callback) {
            productClickListener(product)
        }
    }

    /**
     * Follows the same first-product rule for mixed campaigns.
     */
    fun presentMixedCampaign(activity: Activity,
                             campaign: MixedCampaign,
                             timeout: Int? = null,
                             callback: CampaignPresenterCallback,
                             productClickListener: (CampaignProduct) -> Unit) {

        val product = campaign.products.firstOrNull()
        if (product == null) {
            val errMsg = "Can't present mixed campaign (${campaign.name}). Product info is missed."
            Logger.logError(errMsg, IllegalArgumentException(errMsg))
            return
        }

        presentCampaign(activity, campaign, campaign.creative, timeout, callback) {
            productClickListener(product)
        }
    }

    /**
     * Like presentNotificationCampaign, this has no click listener and takes timeout last.
     */
    fun presentRateReviewCampaign(activity: Activity,
                                  campaign: RateReviewCampaign,
                                  callback: CampaignPresenterCallback,
                                  timeout: Int? = null) {

        presentCampaign(activity, campaign, campaign.creative, timeout, callback)
    }

    /**
     * Does nothing when no dialog is showing. Closing through here calls onDialogClose but never
     * onCampaignClose.
     */
    fun closePresentedDialog() {
        presentedDialog?.let {
            closeDialog(it)
        }
    }

    private fun presentCampaign(activity: Activity,
                                campaign: Campaign,
                                creative: Creative?,
                                timeout: Int?,
                                callback: CampaignPresenterCallback,
                                innerCallback: (() -> Unit)? = null) {

        // A campaign that is already showing is closed before the new creative is built. For image
        // creatives this happens before the image load starts.
        if (isCampaignPresented) {
            closePresentedDialog()
        }

        when {
            // The system alert's action button runs innerCallback after reporting the click.
            creative is SystemAlertCreative -> {
                presentAlertCreative(activity, campaign, creative.alertInfo, callback) {
                    innerCallback?.let {
                        it()
                    }
                }
            }
            // No click listener is passed, so the action button only reports onCampaignClick.
            // Alerts ignore timeout.
            creative is NotificationAlertCreative -> {
                presentAlertCreative(activity, campaign, creative.alertInfo, callback)
            }
            creative is ImageCreative -> {
                presentImageCreative(activity, campaign, creative, timeout, callback) {
                    innerCallback?.let {
                        it()
                    }
                }
            }
            else -> {
                // A null creative also ends up here. The error is only logged, and no callback
                // method is invoked.
                val errMsg = "Can't present campaign (${campaign.name}). Unsupported creative type: $creative"
                Logger.logError(errMsg, IllegalArgumentException(errMsg))
            }
        }
    }

    /**
     * The state fields are set and the impression is reported synchronously, before the dialog is
     * built and shown.
     */
    private fun presentAlertCreative(activity: Activity,
                                     campaign: Campaign,
                                     info: AlertInfo,
                                     callback: CampaignPresenterCallback,
                                     clickListener: (() -> Unit)? = null) {

        presentedCampaign = campaign
        presentedCampaignCallback = callback

        callback.onCampaignImpression(campaign.type)

        val dialog = createDialog(activity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Back press and outside taps cannot dismiss the alert; only its two buttons close it.
            setCancelable(false)
            setContentView(R.layout.dialog_system_alert)
            // Runs after setContentView, so the size applies to the window that holds the inflated
            // layout.
            setWindowConstraints(activity, window)
        }

        // The title view is made visible only when info.title is non-null. Otherwise it keeps the
        // visibility set in the layout.
        dialog.findViewById<TextView>(R.id.title).apply {
            info.title?.let {
                visibility = View.VISIBLE
                text = it
            }
        }

        dialog.findViewById<TextView>(R.id.message).text = info.message

        dialog.findViewById<Button>(R.id.btnYes).apply {
            info.actionBtn?.let {
                visibility = View.VISIBLE
                text = it
            }

            setOnClickListener {
                // Promo, notification and rate-review campaigns close before the click is
                // reported. Other types stay on screen after a click.
                if (campaign.shouldCloseOnCampaignClick) {
                    closeDialog(dialog)
                }
                callback.onCampaignClick(campaign.type)
                clickListener?.let {
                    it()
                }
            }
        }

        dialog.findViewById<Button>(R.id.btnNo).apply {
            text = info.closeBtn
            setOnClickListener {
                // The dialog is closed first. closeDialog nulls presentedCampaignCallback, but the
                // captured callback still receives onCampaignClose.
                closeDialog(dialog)
                callback.onCampaignClose(campaign.type)
            }
        }

        // Stored only after showFullScreen returns.
        presentedDialog = dialog.apply {
            showFullScreen()
        }
    }

    /**
     * The width is the smaller of the max-width dimension and the screen width minus both margins.
     * For example, max 400px, screen 1080px and margin 32px give min(400, 1016) = 400. A 360px
     * screen gives min(400, 296) = 296. The height wraps the content.
     */
    private fun setWindowConstraints(activity: Context, window: Window?) {
        val dialogMaxWidth = activity.resources.getDimensionPixelSize(R.dimen.system_alert_max_width)
        val dialogMaxScreenMargin = activity.resources.getDimensionPixelSize(R.dimen.system_alert_horizontal_margin)

        val maxWidth = kotlin.math.min(dialogMaxWidth, activity.screenWidth - 2 * dialogMaxScreenMargin)
        window?.setLayout(maxWidth, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    private fun presentImageCreative(activity: Activity,
                                     campaign: Campaign,
                                     creative: ImageCreative,
                                     loadTimeout: Int?,
                                     callback: CampaignPresenterCallback,
                                     clickListener: () -> Unit) {

        // A creative with no portrait URL returns silently, with no impression and no failure
        // callback.
        val creativeUrl = creative.portrait ?: return
        val closeBtnTimeout = creative.showButtonTimeout
        // Once the load timeout fires, a late-loaded image is no longer shown
        var canShow = true
        // Lets the timeout tell a shown creative apart from one that never loaded.
        var isShown = false

        // Runs when Glide delivers the bitmap. It is ignored once the timeout has cleared canShow.
        activity.loadImageResource(creativeUrl) { bitmapImage ->
            if (canShow) {
                isShown = true
                // Checked again because another campaign may have been presented while the image
                // was loading.
                if (isCampaignPresented) {
                    closePresentedDialog()
                }

                presentedCampaign = campaign
                presentedCampaignCallback = callback

                callback.onCampaignImpression(campaign.type)
                showImageCreative(activity, campaign, creative, bitmapImage, closeBtnTimeout, callback, clickListener)
            }
        }

        // Without a timeout the presenter waits for the image indefinitely and never reports a
        // timeout failure.
        loadTimeout ?: return
        // Handler() posts to the calling thread's looper. A timeout of 5 fires after 5000 ms. If
        // the image already showed, the runnable only clears canShow.
        Handler().apply {
            postDelayed({
                canShow = false
                if (!isShown) {
                    callback.onCampaignImpressionFail(campaign.type, "Timeout")
                }
            }, loadTimeout * 1000L)
        }
    }

    /**
     * Chooses the fullscreen or popup layout from isFullscreen, then wires the image click, the
     * close button, cancelability and insets.
     */
    internal fun showImageCreative(activity: Activity,
                                   campaign: Campaign,
                                   creative: ImageCreative,
                                   bitmapImage: Bitmap,
                                   closeBtnTimeout: Int,
                                   callback: CampaignPresenterCallback,
                                   clickListener: () -> Unit) {

        val dialog = if (creative.isFullscreen) {
            createFullscreenCreative(activity)
        } else {
            createPopupCreative(activity, creative.background)
        }

        dialog.findViewById<ImageView>(R.id.imageView).apply {
            setImageBitmap(bitmapImage)
            // Uses the same close-then-report order as the alert's action button.
            setOnClickListener {
                if (campaign.shouldCloseOnCampaignClick) {
                    closeDialog(dialog)
                }
                callback.onCampaignClick(campaign.type)
                clickListener()
            }
        }

        val btnClose = dialog.findViewById<View>(R.id.btnClose)
        val contentView = dialog.findViewById<View>(R.id.contentView)
        // contentView and dimView may be null. The exit animation runs only when both exist and an
        // animator is set.
        val dimView = dialog.findViewById<View>(R.id.dimView)

        btnClose.setOnClickListener {
            if (contentView != null && dimView != null && animator != null) {
                animator.startExitAnimation(contentView, dimView) {
                    closeDialog(dialog)
                    // Close is reported only after the exit animation's completion callback runs.
                    callback.onCampaignClose(campaign.type)
                }
            } else {
                closeDialog(dialog)
                callback.onCampaignClose(campaign.type)
            }
        }

        // Not cancelable at first. Cancelability is granted together with close-button visibility
        // below.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // A back-press cancel goes through closeDialog so the state is cleared. It fires
        // onDialogClose but not onCampaignClose.
        dialog.setOnCancelListener { closeDialog(dialog) }

        // A timeout of 0 shows the close button at once. A timeout of 3 shows it after 3000 ms,
        // posted on the button itself.
        if (closeBtnTimeout == 0) {
            btnClose.visibility = View.VISIBLE
            // The creative becomes cancelable if the presenter flag is set or the campaign is a
            // promo, notification or rate-review campaign.
            dialog.setCancelable(isCreativesCancelable || campaign.isCancelable)
        } else {
            btnClose?.apply {
                postDelayed({
                    visibility = View.VISIBLE
                    dialog.setCancelable(isCreativesCancelable || campaign.isCancelable)
                }, closeBtnTimeout * 1000L)
            }
        }

        presentedDialog = dialog.apply {
            showFullScreen()
        }

        // Runs after show so the content view is attached. Only a positive top inset is applied,
        // as top padding on the close button.
        presentedDialog?.findViewById<View>(R.id.content)?.let {
            it.setupInsets { insetTop ->
                if (insetTop <= 0) return@setupInsets
                val contentView = it

                // The start, end and bottom padding are copied from the content view, not kept
                // from the button.
                contentView.findViewById<View>(R.id.btnClose)
                        .setPaddingRelative(contentView.paddingStart, insetTop, contentView.paddingEnd, contentView.paddingBottom)
            }
        }
    }

    private fun createFullscreenCreative(activity: Activity): Dialog {
        return createDialog(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_fullscreen_image)
        }
    }

    /**
     * The window background is made transparent so that dimView supplies the backdrop color.
     */
    private fun createPopupCreative(activity: Activity, background: CreativeBackground?): Dialog {
        return createDialog(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setContentView(R.layout.dialog_popup_image)

            val dimView = findViewById<View>(R.id.dimView)
            val contentView = findViewById<View>(R.id.contentView)

            background?.let {
                // Without a background the dim view keeps the color from the layout.
                dimView.setBackgroundColor(it.colorWithAlpha)
            }

            popupCreativeStyle?.let {
                applyPopupStyledAttributes(dialog = this, styleResId = it)
            }

            // A one-shot listener: it removes itself first, so the enter animation starts only
            // once, after the first layout gives the views their sizes.
            contentView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    v.removeOnLayoutChangeListener(this)
                    animator?.startEnterAnimation(contentView, dimView)
                }
            })
        }
    }

    /**
     * Theme 0 is the default used for alert dialogs. Every dialog here is a FullscreenDialog.
     */
    private fun createDialog(context: Context, themeResId: Int = 0): Dialog {
        return FullscreenDialog(context, themeResId)
    }

    /**
     * Each styled attribute is optional. The close image, frame border and width are applied only
     * when present.
     */
    private fun applyPopupStyledAttributes(dialog: Dialog, styleResId: Int) {
        val attrs = dialog.context.obtainStyledAttributes(styleResId, R.styleable.PopupCreative)
        try {
            attrs.getDrawable(R.styleable.PopupCreative_closeButtonImage)?.let { drawable ->
                dialog.findViewById<ImageView>(R.id.btnClose)?.let { btnClose ->
                    btnClose.setImageDrawable(drawable)
                }
            }

            // The frame view is made visible only when a border drawable is defined.
            attrs.getDrawable(R.styleable.PopupCreative_frameBorderImage)?.let { drawable ->
                dialog.findViewById<ImageView>(R.id.cardFrameView).apply {
                    background = drawable
                    visibility = View.VISIBLE
                }
            }

            val width = attrs.getDimensionPixelSize(R.styleable.PopupCreative_popupWidth, 0)
            // A width of 0, or an absent attribute, keeps the layout's width.
            if (width > 0) {
                dialog.findViewById<View>(R.id.contentView).layoutParams.width = width
            }

            // With the attribute absent, margin is 0, and all four card margins are still
            // overwritten with it.
            val margin = attrs.getDimensionPixelSize(R.styleable.PopupCreative_contentPadding, 0)
            dialog.findViewById<View>(R.id.cardView).layoutParams.apply {
                val params = this as? ViewGroup.MarginLayoutParams
                params?.let { lp ->
                    lp.marginStart = margin
                    lp.marginEnd = margin
                    lp.topMargin = margin
                    lp.bottomMargin = margin
                }
            }

        } catch (e: Exception) {
            // Any failure is only logged. Attributes applied before the failure stay in effect.
            Logger.logError("Error while apply popup style attributes.", e)
        } finally {
            // Runs in finally so the TypedArray is recycled on both success and failure.
            attrs.recycle()
        }
    }

    /**
     * Dismisses the dialog and notifies the currently stored callback with onDialogClose.
     * Exceptions from either step are logged. All three state fields are cleared even if
     * dismissing fails.
     */
    internal fun closeDialog(dialog: DialogInterface) {
        try {
            dialog.dismiss()
            presentedCampaignCallback?.onDialogClose()
        } catch (e: Exception) {
            Logger.logError("Error while closing dialog.", e)
        }
        presentedCampaign = null
        presentedCampaignCallback = null
        presentedDialog = null
    }
}

/**
 * The notification variant passes no action-button text.
 */
internal val SystemAlertCreative.alertInfo get() = AlertInfo(title, message, closeBtn, actionBtn)
internal val NotificationAlertCreative.alertInfo get() = AlertInfo(title, message, closeBtn)
/**
 * Promo, notification and rate-review campaigns are the only cancelable types;
 * shouldCloseOnCampaignClick below covers exactly the same three.
 */
internal val Campaign.isCancelable get() = this is PromoCampaign || this is NotificationCampaign || this is RateReviewCampaign
internal val Campaign.shouldCloseOnCampaignClick: Boolean get() = this is PromoCampaign || this is NotificationCampaign || this is RateReviewCampaign

/**
 * Inline with crossinline because the result lambda is called from inside the CustomTarget object.
 * Every disk-cache strategy is enabled. Only a successful load invokes result.
 */
internal inline fun Context.loadImageResource(
        imageUrl: String,
        crossinline result: ((Bitmap) -> Unit)) {
    val options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
    Glide.with(this).asBitmap().load(imageUrl).apply(options).into(object : CustomTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            result(resource)
        }

        // Nothing to release, since the bitmap is handed straight to result.
        override fun onLoadCleared(placeholder: Drawable?) { }
    })
}

/**
 * A missing background or one at 100% opacity selects the fullscreen layout. Any other opacity
 * selects the popup layout.
 */
internal val ImageCreative.isFullscreen: Boolean get() = this.background == null || this.background?.opacity == 100
/**
 * Converts a 0–100 percent opacity to 0–255 with integer math. For example, 50 * 255 / 100 = 127.
 */
internal val CreativeBackground.alpha: Int get() = opacity * 255 / 100
/**
 * The color string is parsed with Color.parseColor, which throws on a malformed value. A null
 * color falls back to black.
 */
internal val CreativeBackground.colorWithAlpha:Int get() = ColorUtils.setAlphaComponent(color?.let(Color::parseColor) ?: Color.BLACK, alpha)
