/*
 * Exercises the main screen's settings: the tone chooser it opens, the flash and volume seek bars,
 * and the permission warning. Each test builds real activities and moves between them through the
 * intents they start, so a screen is opened the way the app opens it. Results are checked in
 * SharedPreferenceUtils, in MediaPlayer and camera shadows, and in the main screen's fields
 * blinkThread, mPlayer and flag. setUp makes every MediaPlayer a 250 ms sound with no preparation
 * delay, so previews start at once and end after 250 ms of looper time.
 */
package com.norlafen.clap.findphone

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.view.View
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView

import com.norlafen.clap.findphone.model.utilities.SharedPreferenceUtils
import com.norlafen.clap.findphone.view.activities.DialogeActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowCameraManager
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.IOException
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainSettingsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(250, 0) }
    }

    /** Opens the tone screen from the main screen's ringtone row, as the app does. */
    private fun openToneScreen(main: MainActivity): DialogeActivity {
        // The main screen answers the ringtone row by starting DialogeActivity. The test builds
        // that activity from the same intent, so any extras it carries reach the tone screen.
        main.findViewById<View>(R.id.ringtone).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(DialogeActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(DialogeActivity::class.java, intent).setup().get()
    }

    @Test
    fun bundledToneIsPreviewedStoredAndNamed() {
        val mainController = Robolectric.buildActivity(MainActivity::class.java).setup()
        val dialog = openToneScreen(mainController.get())

        // radio4 previews the bundled alarm_sound1 at once; OK then stores id 4 and returns to the
        // main screen.
        dialog.findViewById<View>(R.id.radio4).performClick()
        assertEquals(rawSource(R.raw.alarm_sound1), shadowOf(dialog.mediaPlayer).dataSource)
        assertTrue(dialog.mediaPlayer!!.isPlaying)
        dialog.findViewById<View>(R.id.okBtn).performClick()
        assertEquals(4, SharedPreferenceUtils.getIntValue(app, "running_tone_id"))
        assertEquals(MainActivity::class.java.name, shadowOf(dialog).nextStartedActivity.component!!.className)

        // Pausing and resuming makes the main screen read the stored tone again, so its label
        // changes to tone_four without the activity being rebuilt.
        mainController.pause().resume()
        assertEquals(app.getString(R.string.tone_four), mainController.get().findViewById<TextView>(R.id.selectedToneTV).text.toString())
    }

    @Test
    fun pickedToneIsStoredAndNamed() {
        val picked = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        val dialog = openToneScreen(Robolectric.buildActivity(MainActivity::class.java).setup().get())

        // radio7 starts the system ringtone picker for a result instead of playing a bundled tone.
        dialog.findViewById<View>(R.id.radio7).performClick()
        val pick = shadowOf(dialog).nextStartedActivityForResult
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.intent.action)
        // An OK result carrying a picked URI stores that URI as a string under url_for_tone and
        // leaves radio7 checked.
        shadowOf(dialog).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked))
        assertEquals(picked.toString(), SharedPreferenceUtils.getValue(app, "url_for_tone"))
        assertTrue(dialog.findViewById<RadioButton>(R.id.radio7).isChecked)
        dialog.findViewById<View>(R.id.okBtn).performClick()
        // For a phone tone the stored id is 1111 rather than a radio position, and a new main
        // screen shows the ringtone's own title.
        assertEquals(1111, SharedPreferenceUtils.getIntValue(app, "running_tone_id"))

        val title = RingtoneManager.getRingtone(app, picked).getTitle(app)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(title, main.findViewById<TextView>(R.id.selectedToneTV).text.toString())
    }

    @Test
    fun cancelledPickAndCancelKeepTheChoice() {
        SharedPreferenceUtils.saveInt(app, "running_tone_id", 2)
        val dialog = openToneScreen(Robolectric.buildActivity(MainActivity::class.java).setup().get())

        dialog.findViewById<View>(R.id.radio7).performClick()
        val pick = shadowOf(dialog).nextStartedActivityForResult
        // A cancelled pick leaves radio7 unchecked and stores no URL.
        shadowOf(dialog).receiveResult(pick.intent, Activity.RESULT_CANCELED, null)
        assertFalse(dialog.findViewById<RadioButton>(R.id.radio7).isChecked)
        dialog.findViewById<View>(R.id.radio5).performClick()
        // Cancel discards the radio5 choice: the stored id stays 2, and the screen still returns
        // to MainActivity.
        dialog.findViewById<View>(R.id.cancelBtn).performClick()

        assertEquals(2, SharedPreferenceUtils.getIntValue(app, "running_tone_id"))
        assertEquals(null, SharedPreferenceUtils.getValue(app, "url_for_tone"))
        assertEquals(MainActivity::class.java.name, shadowOf(dialog).nextStartedActivity.component!!.className)
    }

    @Test
    fun okKeepsAStoredPhoneToneThatNoLongerPlays() {
        val gone = Uri.parse("content://media/internal/audio/media/999")
        // Any MediaPlayer given this URI throws IOException, as it would for a deleted tone.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, gone), IOException("deleted"))
        SharedPreferenceUtils.saveInt(app, "running_tone_id", 1111)
        SharedPreferenceUtils.save(app, "url_for_tone", gone.toString())
        val dialog = openToneScreen(Robolectric.buildActivity(MainActivity::class.java).setup().get())

        // The stored 1111 checks radio7 when the screen opens, even though the tone can't play,
        // and OK keeps 1111.
        assertTrue(dialog.findViewById<RadioButton>(R.id.radio7).isChecked)
        dialog.findViewById<View>(R.id.okBtn).performClick()
        assertEquals(1111, SharedPreferenceUtils.getIntValue(app, "running_tone_id"))
    }

    @Test
    fun flashBarStoresTheInvertedRateAndBlinksTheTorch() {
        // Registers camera "0" so that the torch calls BlinkThread makes have a camera to switch.
        val cameras: ShadowCameraManager = Shadow.extract(app.getSystemService(CameraManager::class.java))
        cameras.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val bar = main.findViewById<SeekBar>(R.id.flashLight_SB)

        // Position 477 is stored as it stands, while the blink frequency stored from it is 300.
        bar.progress = 477
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        assertEquals(300, SharedPreferenceUtils.getIntValue(app, "flash_frequency_value"))
        assertEquals(477, SharedPreferenceUtils.getIntValue(app, "flash_seekbar_frequency_value"))

        var litUp = false
        // Samples the torch while the blink thread runs and keeps any on reading; runCatching
        // counts a read that throws as off. Each BlinkThread cycle ends with the torch off, so it
        // is off once the thread has ended.
        while (main.blinkThread!!.isAlive) litUp = litUp || runCatching { cameras.getTorchMode("0") }.getOrDefault(false)
        assertTrue(litUp)
        assertFalse(cameras.getTorchMode("0"))
    }

    @Test
    fun volumeBarSetsStoresAndPreviewsTheTone() {
        SharedPreferenceUtils.saveInt(app, "running_tone_id", 5)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val bar = main.findViewById<SeekBar>(R.id.volumeSB)

        // Releasing the bar at 5 sets the music stream to 5 and saves 5; with tone id 5 stored, it
        // loads alarm_sound2 into mPlayer.
        bar.progress = 5
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        // Runs VolumeCountDownTimer's first tick, which sets flag and starts the player.
        ShadowLooper.idleMainLooper()
        assertEquals(5, app.getSystemService(AudioManager::class.java).getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(5, SharedPreferenceUtils.getVolume(app, "volume"))
        assertEquals(rawSource(R.raw.alarm_sound2), shadowOf(main.mPlayer).dataSource)
        assertTrue(main.flag)
        assertTrue(main.mPlayer!!.isPlaying)

        // The timer lasts 3000 ms, so 3 s of looper time reach onFinish, which clears flag and
        // stops the player.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertFalse(main.flag)
        assertFalse(main.mPlayer!!.isPlaying)
    }

    @Test
    fun volumeBarReleasedUnmovedKeepsTheVolume() {
        SharedPreferenceUtils.saveVolume(app, "volume", 7)
        val bar = Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<SeekBar>(R.id.volumeSB)

        // Touching and releasing the bar without moving it leaves the stored volume of 7 in force
        // for both the stream and the preference.
        shadowOf(bar).onSeekBarChangeListener.onStartTrackingTouch(bar)
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        assertEquals(7, app.getSystemService(AudioManager::class.java).getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(7, SharedPreferenceUtils.getVolume(app, "volume"))
    }

    @Test
    fun refusedPermissionShowsTheWarningWhoseOkAsksAgain() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // setup() already requests the permissions, RECORD_AUDIO among them.
        val firstRequest = shadowOf(main).lastRequestedPermission
        assertTrue(firstRequest.requestedPermissions.contains(Manifest.permission.RECORD_AUDIO))
        // Makes the platform report that a rationale should be shown for CAMERA, the case in which
        // a denial brings up the "Warning!" dialog.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)

        main.onRequestPermissionsResult(
            MainActivity.REQUEST_ID_MULTIPLE_PERMISSIONS,
            arrayOf(Manifest.permission.CAMERA),
            intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        val warning = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Warning!", shadowOf(warning).title.toString())
        // The dialog's positive button asks again, so the latest request is a new object rather
        // than the first one.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertNotSame(firstRequest, shadowOf(main).lastRequestedPermission)
    }
}
