/*
 * Card creative content parsed by Gson, in which every field may be null.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-arg constructor for Gson, and any key
 * missing from the JSON stays null.
 */
data class CardCreativeInfo(
    @SerializedName("title") val title: String? = null,
    @SerializedName("text") val text: String? = null,
    @SerializedName("action_btn") val actionBtn: String? = null,
    @SerializedName("close_btn") val closeBtn: String? = null,
    @SerializedName("image") var imageUrl: String? = null,
    @SerializedName("lottie") var lottieUrl: String? = null,
    @SerializedName("compressed_lottie") var compressedLottieUrl: String? = null,
    @SerializedName("customs") var attributes: Map<String, Any>? = null
)
