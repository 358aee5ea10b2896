/*
 * Checks how the main screen shows stored preferences at launch and how its start button turns
 * running detection off. Values are written with SharedPreferenceUtils before the activity is
 * built, so they are what it reads while being set up. The stop test also reads back the
 * preferences, the stopped-service queue and the static ClapToFindPhone_ACT.count that the button
 * resets.
 */
package com.norlafen.clap.findphone

import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView

import com.google.android.gms.ads.nativead.NativeAdView
import com.norlafen.clap.findphone.model.service.VoiceDetectService
import com.norlafen.clap.findphone.model.utilities.SharedPreferenceUtils
import com.norlafen.clap.findphone.view.activities.ClapToFindPhone_ACT

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun startsWithStoredStateAndNativeAd() {
        // With detection stored as running, the label shows the stop text in green, and
        // running_tone_id 3 maps to the tone_three name.
        SharedPreferenceUtils.saveBool(app, "is_clap_sharedprefrence", true)
        SharedPreferenceUtils.saveInt(app, "running_tone_id", 3)
        SharedPreferenceUtils.saveBool(app, "is_virate_active", true)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val startTV = activity.findViewById<TextView>(R.id.startTV)
        assertEquals(app.getString(R.string.stopString), startTV.text.toString())
        assertEquals(app.getColor(R.color.mygreen), startTV.currentTextColor)
        assertEquals(app.getString(R.string.tone_three), activity.findViewById<TextView>(R.id.selectedToneTV).text.toString())
        assertTrue(activity.findViewById<CheckBox>(R.id.vibrate_CB).isChecked)
        // A loaded native ad hides the loading label and puts a NativeAdView as the placeholder's
        // first child.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_Ad_loadmain).visibility)
        assertTrue(activity.findViewById<FrameLayout>(R.id.fl_adplaceholderMain).getChildAt(0) is NativeAdView)
    }

    @Test
    fun startButtonStopsRunningDetection() {
        SharedPreferenceUtils.saveBool(app, "is_clap_sharedprefrence", true)
        SharedPreferenceUtils.save(app, "enable_preference", "true")
        // A nonzero count lets the test see the button reset it to 0.
        ClapToFindPhone_ACT.count = 1
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.startBtn).performClick()
        val startTV = activity.findViewById<TextView>(R.id.startTV)
        assertEquals(app.getString(R.string.start), startTV.text.toString())
        assertEquals(Color.RED, startTV.currentTextColor)
        assertFalse(SharedPreferenceUtils.getBoolValue(app, "is_clap_sharedprefrence"))
        assertEquals("false", SharedPreferenceUtils.getValue(app, "enable_preference"))
        // Besides storing both flags as off, the button stops VoiceDetectService; the enable flag
        // is kept as the string "false".
        assertEquals(VoiceDetectService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertEquals(0, ClapToFindPhone_ACT.count)
    }
}
