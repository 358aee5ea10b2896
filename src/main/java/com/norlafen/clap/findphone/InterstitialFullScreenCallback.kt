package com.norlafen.clap.findphone

import android.content.Intent

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

import com.norlafen.clap.findphone.view.activities.DialogeActivity

/**
 * Once the interstitial is gone, or could not be shown, opens the screen that adValue names:
 * 1 for more apps, 2 for the ringtone picker.
 */
class InterstitialFullScreenCallback(private val activity: MainActivity) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        openScreen()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        openScreen()
    }

    private fun openScreen() {
        when (activity.adValue) {
            1 -> activity.start(Intent(activity, More_Apps::class.java))
            2 -> activity.start(Intent(activity, DialogeActivity::class.java))
        }
    }
}
