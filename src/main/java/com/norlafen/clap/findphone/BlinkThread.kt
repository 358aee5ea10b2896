package com.norlafen.clap.findphone

import android.os.Build

/**
 * Turns the torch on and then off n times, frequency ms in each state.
 */
class BlinkThread(private val n: Int, private val activity: MainActivity, private val frequency: Int) : Thread() {
    override fun run() {
        for (i in 0 until n) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) activity.flashLightOn_7() else activity.flashLightOn_5()
            Thread.sleep(frequency.toLong())
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) activity.flashLightOff_7() else activity.flashLightOff_5()
            Thread.sleep(frequency.toLong())
        }
    }
}
