package com.norlafen.clap.findphone

import android.content.Intent
import android.view.View

import com.norlafen.clap.findphone.model.service.SoundPlayService
import com.norlafen.clap.findphone.model.service.VoiceDetectService
import com.norlafen.clap.findphone.model.utilities.SharedPreferenceUtils
import com.norlafen.clap.findphone.view.activities.StopBuzz

import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class ClapDetectionTest {
    private val app = RuntimeEnvironment.getApplication()
    private var detection: ServiceController<VoiceDetectService>? = null
    private val framesRead = AtomicInteger()

    @After
    fun tearDown() {
        detection?.destroy()
        ShadowAudioRecord.clearSource()
    }

    /** The microphone hears a 4 kHz square wave of the given amplitude: loud ones are claps to musicg. */
    private fun microphoneHears(amplitude: Int) {
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                    for (i in 0 until size / 2) {
                        val sample = if ((i * 8000 / 44100) % 2 == 0) amplitude else -amplitude
                        data[offset + 2 * i] = sample.toByte()
                        data[offset + 2 * i + 1] = (sample shr 8).toByte()
                    }
                    framesRead.incrementAndGet()
                    return size
                }
            }
        }
    }

    /** Presses start on the main screen and runs the detection service it starts. */
    private fun startDetectionFromMainScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.startBtn).performClick()
        assertEquals("true", SharedPreferenceUtils.getValue(app, "enable_preference"))
        val intent = shadowOf(app).nextStartedService
        assertEquals(VoiceDetectService::class.java.name, intent.component!!.className)
        detection = Robolectric.buildService(VoiceDetectService::class.java, intent).create().startCommand(0, 1)
        assertEquals(VoiceDetectService.NOTIFICATION_ID, shadowOf(detection!!.get()).lastForegroundNotificationId)
    }

    private fun nextSoundPlayIntent(): Intent? {
        val deadline = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < deadline) {
            val intent = shadowOf(app).nextStartedService
            if (intent != null) return intent
            Thread.sleep(20)
        }
        return null
    }

    @Test
    fun twoClapsOpenTheAlarmScreen() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(250, 0) }
        microphoneHears(8000)
        startDetectionFromMainScreen()

        repeat(2) {
            val clap = nextSoundPlayIntent()!!
            assertEquals(SoundPlayService::class.java.name, clap.component!!.className)
            assertEquals("start", clap.getStringExtra("data"))
            Robolectric.buildService(SoundPlayService::class.java, clap).create().startCommand(0, 1)
        }
        assertNull("SoundPlayService reads its database", ShadowToast.getTextOfLatestToast())

        val alarm = shadowOf(app).nextStartedActivity
        assertEquals(StopBuzz::class.java.name, alarm.component!!.className)
    }

    @Test
    fun quietSoundRingsNothing() {
        microphoneHears(500)
        startDetectionFromMainScreen()
        while (framesRead.get() < 60) Thread.sleep(10)
        assertNull(shadowOf(app).nextStartedService)
    }
}
