/*
 * Drives clap detection end to end under Robolectric. A scripted microphone source feeds
 * VoiceDetectService, which is started the way the main screen's start button starts it, and the
 * services and screens it launches are then run or checked. The shared framesRead counter does two
 * jobs: it is the script's clock for picking loud or quiet frames, and it is what awaitFrames
 * polls while detection runs on its own thread. Started services and activities are taken from the
 * application shadow's queues in the order they were started, so each test consumes them one at a
 * time.
 */
package com.norlafen.clap.findphone

import android.content.Intent
import android.view.View

import com.norlafen.clap.findphone.model.service.SoundPlayService
import com.norlafen.clap.findphone.model.service.VoiceDetectService
import com.norlafen.clap.findphone.model.utilities.SharedPreferenceUtils
import com.norlafen.clap.findphone.view.activities.ClapToFindPhone_ACT
import com.norlafen.clap.findphone.view.activities.StopBuzz

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class ClapDetectionTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set only by tests that build VoiceDetectService, so tearDown can destroy that service;
     * otherwise it stays null.
     */
    private var detection: ServiceController<VoiceDetectService>? = null
    /**
     * Counts microphone reads made on the detection thread while the test thread polls it, hence
     * atomic; each read takes one value, so the first read is frame 0.
     */
    private val framesRead = AtomicInteger()

    @After
    fun tearDown() {
        // Destroys the detection service first, then drops the scripted provider so no later test
        // reads through it.
        detection?.destroy()
        ShadowAudioRecord.clearSource()
    }

    /**
     * The microphone hears `claps` claps, three frames each of a loud 4 kHz square wave (a clap to
     * musicg), then the same wave too quiet to count.
     */
    private fun microphoneHears(claps: Int) {
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                    // Frames 0 to 3*claps-1 are loud. With claps = 2 that is frames 0 to 5, and
                    // every frame from 6 on is quiet; with claps = 0 every frame is quiet.
                    val amplitude = if (framesRead.getAndIncrement() < 3 * claps) 8000 else 500
                    for (i in 0 until size / 2) {
                        // Integer division flips the sign about every 44100/8000 = 5.5 samples: i
                        // = 0 to 5 give 0 (5*8000/44100 = 0), and i = 6 to 11 give 1. The wave
                        // therefore repeats about every 11 samples, near 4 kHz at 44.1 kHz.
                        val sample = if ((i * 8000 / 44100) % 2 == 0) amplitude else -amplitude
                        // Each 16-bit sample is written low byte first, as little-endian PCM, so
                        // size/2 samples fill size bytes.
                        data[offset + 2 * i] = sample.toByte()
                        data[offset + 2 * i + 1] = (sample shr 8).toByte()
                    }
                    // Reports a full read, so the reader never gets a short or empty frame.
                    return size
                }
            }
        }
    }

    /** Waits until the detection thread has read and judged that many frames. */
    private fun awaitFrames(count: Int) {
        val deadline = System.currentTimeMillis() + 10000
        // Polls every 5 ms for up to 10 s; the assert below fails the test if fewer frames have
        // been read by then.
        while (framesRead.get() < count && System.currentTimeMillis() < deadline) Thread.sleep(5)
        assertTrue(framesRead.get() >= count)
    }

    /** Presses start on the main screen and runs the detection service it starts. */
    private fun startDetectionFromMainScreen(thenDisable: Boolean = false) {
        // setup() takes the activity through create, start and resume before the button is
        // pressed.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.startBtn).performClick()
        assertEquals("true", SharedPreferenceUtils.getValue(app, "enable_preference"))
        // Turns detection off after the button stored it as on, but before the service is created,
        // so the service starts with the preference already false.
        if (thenDisable) SharedPreferenceUtils.save(app, "enable_preference", "false")
        // Taking this intent off the queue means later nextStartedService calls return only what
        // detection itself started.
        val intent = shadowOf(app).nextStartedService
        assertEquals(VoiceDetectService::class.java.name, intent.component!!.className)
        // Flags 0 and start id 1 mimic a first start through startService.
        detection = Robolectric.buildService(VoiceDetectService::class.java, intent).create().startCommand(0, 1)
        assertEquals(VoiceDetectService.NOTIFICATION_ID, shadowOf(detection!!.get()).lastForegroundNotificationId)
    }

    @Test
    fun twoClapsOpenTheAlarmScreen() {
        // Every MediaPlayer reports a 250 ms sound that prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(250, 0) }
        microphoneHears(2)
        startDetectionFromMainScreen()
        awaitFrames(20)

        // Detection starts SoundPlayService once per clap, each time with data "start".
        // Robolectric only records a started service, so the test runs each one itself.
        repeat(2) {
            val clap = shadowOf(app).nextStartedService
            assertEquals(SoundPlayService::class.java.name, clap.component!!.className)
            assertEquals("start", clap.getStringExtra("data"))
            Robolectric.buildService(SoundPlayService::class.java, clap).create().startCommand(0, 1)
        }
        assertNull("SoundPlayService reads its database", ShadowToast.getTextOfLatestToast())

        // After the second clap's SoundPlayService has run, StopBuzz has been opened.
        val alarm = shadowOf(app).nextStartedActivity
        assertEquals(StopBuzz::class.java.name, alarm.component!!.className)
    }

    @Test
    fun clapPlaysTheAlertToItsEnd() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(250, 0) }
        val clap = Intent(app, SoundPlayService::class.java).putExtra("data", "start")
        val sound = Robolectric.buildService(SoundPlayService::class.java, clap).create().startCommand(0, 1)
        assertFalse(shadowOf(sound.get()).isStoppedBySelf)
        // Advances main-looper time by the 250 ms sound length; only then does the service stop
        // itself.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS)
        assertTrue(shadowOf(sound.get()).isStoppedBySelf)
    }

    @Test
    fun serviceRestartedWithoutAnIntentListensAgain() {
        microphoneHears(0)
        detection = Robolectric.buildService(VoiceDetectService::class.java).create()
        // Calls onStartCommand directly with a null intent, as a restart without a redelivered
        // intent would; one microphone read shows that listening starts anyway.
        detection!!.get().onStartCommand(null, 0, 1)
        awaitFrames(1)
    }

    @Test
    fun quietSoundRingsNothing() {
        microphoneHears(0)
        startDetectionFromMainScreen()
        // Sixty quiet frames at amplitude 500 must start no service.
        awaitFrames(60)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun clapsRingNothingOnceDetectionIsDisabled() {
        microphoneHears(2)
        startDetectionFromMainScreen(thenDisable = true)
        awaitFrames(20)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun clapsThreeMinutesApartDoNotRing() {
        val clap = Intent(app, SoundPlayService::class.java).putExtra("data", "start")
        // count is a static field shared across tests, so it is reset before the claps are
        // counted.
        ClapToFindPhone_ACT.count = 0
        Robolectric.buildService(SoundPlayService::class.java, clap).create().startCommand(0, 1)
        // 180 s of main-looper time pass between the two claps.
        ShadowLooper.idleMainLooper(180, TimeUnit.SECONDS)
        Robolectric.buildService(SoundPlayService::class.java, clap).create().startCommand(0, 1)
        // The second, late clap leaves count at 1 and opens no alarm screen.
        assertEquals(1, ClapToFindPhone_ACT.count)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
