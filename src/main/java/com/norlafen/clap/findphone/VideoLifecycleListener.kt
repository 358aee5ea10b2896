package com.norlafen.clap.findphone

import android.util.Log

import com.google.android.gms.ads.VideoController

/**
 * Video callbacks of the main screen's native ad.
 */
class VideoLifecycleListener : VideoController.VideoLifecycleCallbacks() {
    override fun onVideoEnd() {
        Log.i(TAG, "native ad video ended")
    }

    companion object {
        private const val TAG = "VideoLifecycleListener"
    }
}
