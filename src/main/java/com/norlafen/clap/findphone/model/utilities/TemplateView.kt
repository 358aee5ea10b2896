package com.norlafen.clap.findphone.model.utilities

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.google.android.gms.ads.formats.UnifiedNativeAd

/**
 * An ad slot in the layouts: hidden until a native ad is handed to it.
 */
class TemplateView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun setNativeAd(nativeAd: UnifiedNativeAd?) {
        visibility = if (nativeAd == null) GONE else VISIBLE
    }
}
