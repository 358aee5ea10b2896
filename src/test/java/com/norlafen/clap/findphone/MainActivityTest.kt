package com.norlafen.clap.findphone

import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView

import com.google.android.gms.ads.nativead.NativeAdView
import com.norlafen.clap.findphone.model.utilities.SharedPreferenceUtils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun startsWithStoredStateAndNativeAd() {
        SharedPreferenceUtils.saveBool(app, "is_clap_sharedprefrence", true)
        SharedPreferenceUtils.saveInt(app, "running_tone_id", 3)
        SharedPreferenceUtils.saveBool(app, "is_virate_active", true)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val startTV = activity.findViewById<TextView>(R.id.startTV)
        assertEquals(app.getString(R.string.stopString), startTV.text.toString())
        assertEquals(app.getColor(R.color.mygreen), startTV.currentTextColor)
        assertEquals(app.getString(R.string.tone_three), activity.findViewById<TextView>(R.id.selectedToneTV).text.toString())
        assertTrue(activity.findViewById<CheckBox>(R.id.vibrate_CB).isChecked)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_Ad_loadmain).visibility)
        assertTrue(activity.findViewById<FrameLayout>(R.id.fl_adplaceholderMain).getChildAt(0) is NativeAdView)
    }
}
