package com.norlafen.clap.findphone.view.fragment

import android.preference.CheckBoxPreference
import android.preference.PreferenceFragment

/**
 * Detection settings; enableDetection is its on/off preference while the screen is shown, else null.
 */
@Suppress("DEPRECATION")
class SettingPreferenceFragment : PreferenceFragment() {
    companion object {
        var enableDetection: CheckBoxPreference? = null
    }
}
