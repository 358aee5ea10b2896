package com.norlafen.clap.findphone.clapcontroller

import android.content.Intent

import com.norlafen.clap.findphone.MainActivity

/**
 * Holds the main screen that MainActivity hands it, through its ClapControllerInterface.
 */
class ClapDetectionController(val clapControllerInterface: ClapControllerInterface) {

    interface ClapControllerInterface {
        fun start(intent: Intent)
        fun getMainControllerContext(): MainActivity
    }
}
