/*
 * Robolectric tests of the StopBuzz alarm screen. Each test saves preferences through
 * SharedPreferenceUtils, launches StopBuzz with Robolectric and checks what it did: the tone
 * loaded into its private player, the music volume, the shadow vibrator and the torch of camera
 * "0". Main-looper time is advanced by hand with idle so that torch flashing and tone restarts can
 * be seen step by step. setUp runs before each test, so every launch starts with a camera present
 * and the enable and clap flags switched on.
 */
package com.norlafen.clap.findphone.view.activities

import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Vibrator
import android.view.View

import com.norlafen.clap.findphone.MainActivity
import com.norlafen.clap.findphone.R
import com.norlafen.clap.findphone.rawSource
import com.norlafen.clap.findphone.model.service.VoiceDetectService
import com.norlafen.clap.findphone.model.utilities.SharedPreferenceUtils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowCameraManager
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StopBuzzTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the application's camera service, used to add or remove camera "0" and to read its
     * torch mode.
     */
    private val cameras: ShadowCameraManager = Shadow.extract(app.getSystemService(CameraManager::class.java))
    private val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))

    @Before
    fun setUp() {
        // Every media source reports a 250 ms duration and no preparation delay, so a tone ends
        // 250 ms after it starts.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(250, 0) }
        cameras.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        // Both flags start on so that a test can check that StopBuzz turns them off when it
        // launches.
        SharedPreferenceUtils.save(app, "enable_preference", "true")
        SharedPreferenceUtils.saveBool(app, "is_clap_sharedprefrence", true)
    }

    /**
     * Reads StopBuzz's private mPlayer field by reflection; this fails if the field is renamed or
     * holds something other than a MediaPlayer.
     */
    private fun player(activity: StopBuzz): MediaPlayer =
        StopBuzz::class.java.getDeclaredField("mPlayer").apply { isAccessible = true }.get(activity) as MediaPlayer

    /** The torch state; a torch never switched has no state and counts as off. */
    private fun torchOn() = runCatching { cameras.getTorchMode("0") }.getOrDefault(false)

    /**
     * Runs the main-looper tasks that fall due within the next ms milliseconds of simulated time.
     */
    private fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS)

    @Test
    fun ringsVibratesAndFlashesUntilTapped() {
        SharedPreferenceUtils.saveInt(app, "running_tone_id", 2)
        SharedPreferenceUtils.saveVolume(app, "volume", 6)
        SharedPreferenceUtils.saveBool(app, "is_virate_active", true)
        SharedPreferenceUtils.saveBool(app, "is_flash_active", true)
        SharedPreferenceUtils.saveInt(app, "flash_frequency_value", 200)

        val activity = Robolectric.buildActivity(StopBuzz::class.java).setup().get()
        assertEquals("false", SharedPreferenceUtils.getValue(app, "enable_preference"))
        assertFalse(SharedPreferenceUtils.getBoolValue(app, "is_clap_sharedprefrence"))
        // Launching the alarm must stop the voice-detection service.
        assertEquals(VoiceDetectService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)

        val player = player(activity)
        assertEquals(rawSource(R.raw.alarm_3_cr), shadowOf(player).dataSource)
        assertTrue(player.isPlaying)
        assertEquals(6, app.getSystemService(AudioManager::class.java).getStreamVolume(AudioManager.STREAM_MUSIC))
        assertTrue(vibrator.isVibrating)
        assertTrue(torchOn())
        idle(200)
        assertFalse(torchOn())
        idle(200)
        assertTrue(torchOn())
        // After 400 ms the 250 ms tone has ended, so it is playing only if it was restarted.
        assertTrue("the tone restarts when it ends", player.isPlaying)

        // Pressing back must not close the alarm; only the stop view does.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)

        activity.findViewById<View>(R.id.cliclk_Stop).performClick()
        assertFalse(player.isPlaying)
        assertFalse(vibrator.isVibrating)
        assertFalse(torchOn())
        // A further second of looper time proves that no pending flash task switches the torch
        // back on after the tap.
        idle(1000)
        assertFalse(torchOn())
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun torchGoesOffWhenTheAlarmEndsWithoutATap() {
        SharedPreferenceUtils.saveBool(app, "is_flash_active", true)
        SharedPreferenceUtils.saveInt(app, "flash_frequency_value", 200)
        val alarm = Robolectric.buildActivity(StopBuzz::class.java).setup()
        assertTrue(torchOn())
        // Ending the activity's lifecycle without a tap must also switch the torch off.
        alarm.pause().stop().destroy()
        assertFalse(torchOn())
    }

    @Test
    fun ringsWithFlashingOnAPhoneWithoutACamera() {
        // With no camera, torchOn reads false, so this test only checks that flashing for 400 ms
        // neither crashes the screen nor stops the tone.
        cameras.removeCamera("0")
        SharedPreferenceUtils.saveBool(app, "is_flash_active", true)
        SharedPreferenceUtils.saveInt(app, "flash_frequency_value", 200)
        val activity = Robolectric.buildActivity(StopBuzz::class.java).setup().get()
        idle(400)
        assertTrue(player(activity).isPlaying)
    }

    @Test
    fun playsThePickedToneWithoutVibrationOrFlash() {
        val picked = "content://media/internal/audio/media/12"
        // Id 1111 makes StopBuzz play the URI saved under url_for_tone; no vibrate or flash flag
        // is saved, so both must stay off.
        SharedPreferenceUtils.saveInt(app, "running_tone_id", 1111)
        SharedPreferenceUtils.save(app, "url_for_tone", picked)

        val activity = Robolectric.buildActivity(StopBuzz::class.java).setup().get()
        idle(1000)

        val player = player(activity)
        assertEquals(DataSource.toDataSource(picked), shadowOf(player).dataSource)
        assertTrue(player.isPlaying)
        assertFalse(vibrator.isVibrating)
        assertFalse(torchOn())
    }
}
