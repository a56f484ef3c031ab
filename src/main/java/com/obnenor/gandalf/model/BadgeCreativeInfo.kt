/*
 * Holds the badge creative fields that Gson fills from JSON, matched by each @SerializedName key.
 * Apart from tag and isTimerHidden, every field is nullable and reached through a plain getter and
 * setter pair. A key absent from the JSON therefore leaves null.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

internal class BadgeCreativeInfo {
    @SerializedName("title")
    private var title: String? = null
    @SerializedName("text")
    private var labelText: String? = null
    @SerializedName("last_minutes_timer")
    private var lastMinutesTimer: Int? = null
    /**
     * Defaults to false, so it stays false when the JSON omits is_timer_hidden.
     */
    @SerializedName("is_timer_hidden")
    var isTimerHidden = false

    /**
     * If the JSON has no tag key, this lateinit property stays unset and reading it throws
     * UninitializedPropertyAccessException.
     */
    @SerializedName("tag")
    lateinit var tag: String

    fun getLabelText(): String? {
        return labelText
    }

    fun setLabelText(labelText: String?) {
        this.labelText = labelText
    }

    fun getTitle(): String? {
        return title
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun getLastMinutesTimer(): Int? {
        return lastMinutesTimer
    }

    fun setLastMinutesTimer(lastMinutesTimer: Int?) {
        this.lastMinutesTimer = lastMinutesTimer
    }

    /**
     * Read from the JSON key value as a free-form map; with Gson's default handling a JSON number
     * such as 5 arrives here as the Double 5.0.
     */
    @SerializedName("value")
    private var attributes: Map<String, @JvmSuppressWildcards Any>? = null

    fun getAttributes(): Map<String, Any>? {
        return attributes
    }

    fun setAttributes(attributes: Map<String, Any>?) {
        this.attributes = attributes
    }

    // Image
    @SerializedName("image")
    private var imageUrl: String? = null

    fun getImageUrl(): String? {
        return imageUrl
    }

    fun setImageUrl(imageUrl: String?) {
        this.imageUrl = imageUrl
    }

    // Lottie
    @SerializedName("lottie")
    private var lottieUrl: String? = null
    fun getLottieUrl(): String? {
        return lottieUrl
    }

    fun setLottieUrl(lottieUrl: String?) {
        this.lottieUrl = lottieUrl
    }

    /**
     * Kept under its own key beside lottieUrl and imageUrl; this class stores all three as given
     * and does not choose between them.
     */
    @SerializedName("compressed_lottie")
    private var compressedLottieUrl: String? = null
    fun getCompressedLottieUrl(): String? {
        return compressedLottieUrl
    }

    fun setCompressedLottieUrl(compressedLottieUrl: String?) {
        this.compressedLottieUrl = compressedLottieUrl
    }
}
