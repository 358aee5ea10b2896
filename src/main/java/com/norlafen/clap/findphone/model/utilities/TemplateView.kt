package com.norlafen.clap.findphone.model.utilities

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.google.android.gms.ads.formats.UnifiedNativeAd

/**
 * An ad slot in the layouts: hidden until a native ad is handed to it.
 */
class TemplateView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var nativeAd: UnifiedNativeAd? = null

    fun setNativeAd(nativeAd: UnifiedNativeAd?) {
        this.nativeAd = nativeAd
        visibility = if (nativeAd == null) GONE else VISIBLE
    }
}
