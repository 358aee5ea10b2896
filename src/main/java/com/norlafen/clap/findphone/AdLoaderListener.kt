package com.norlafen.clap.findphone

import android.util.Log

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

/**
 * Listens to the main screen's native ad loader; a failed load leaves the status label as it is.
 */
class AdLoaderListener : AdListener() {
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        Log.i(TAG, "native ad failed: " + loadAdError.message)
    }

    companion object {
        private const val TAG = "AdLoaderListener"
    }
}
