package com.norlafen.clap.findphone

import android.os.CountDownTimer

/**
 * Plays the main screen's prepared tone for a few seconds, with flag set while it plays.
 */
class VolumeCountDownTimer(private val activity: MainActivity) : CountDownTimer(3000, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        if (!activity.flag) {
            activity.flag = true
            activity.mPlayer?.start()
        }
    }

    override fun onFinish() {
        activity.flag = false
        activity.mPlayer?.stop()
    }
}
