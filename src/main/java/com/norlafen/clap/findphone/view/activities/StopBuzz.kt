/*
 * Rings an alarm over the lock screen until the user taps the stop area, then returns to
 * MainActivity. On creation it turns off clap and voice detection, loads a native ad, restores the
 * stored volume and plays the chosen tone in a loop. It also starts vibration and blinks the
 * flashlight from a Handler runnable that reposts itself. The flash uses CameraManager torch mode
 * on API 23 and up, and a torch-mode Camera preview below that. isFlashActive, cam and mCameraId
 * are shared between the flash helpers and the runnable, so getCameraFor_7 runs before the
 * runnable is first posted.
 */
package com.norlafen.clap.findphone.view.activities

import android.annotation.TargetApi
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.graphics.drawable.AnimationDrawable
import android.hardware.Camera
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.norlafen.clap.findphone.MainActivity
import com.norlafen.clap.findphone.R
import com.norlafen.clap.findphone.model.service.VoiceDetectService
import com.norlafen.clap.findphone.model.utilities.SharedPreferenceUtils
import com.norlafen.clap.findphone.model.utilities.TemplateView
import com.norlafen.clap.findphone.view.fragment.SettingPreferenceFragment

import java.io.IOException

/**
 * Registered as its own MediaPlayer listener; only onCompletion and onError do anything.
 */
class StopBuzz : AppCompatActivity(), MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    var linearLayout: LinearLayout? = null
    private var mPlayer: MediaPlayer? = null
    private var cam: Camera? = null
    private var isFlashActive = false // check if flash is On or Off
    var myAnimationDrawable: AnimationDrawable? = null
    /**
     * handler and runnable form the blink loop; the stop tap and onDestroy remove the runnable to
     * end it.
     */
    private var handler: Handler? = null
    private var runnable: Runnable? = null
    var delay = 333
    @RequiresApi(api = Build.VERSION_CODES.M)
    private var objCameraManager: CameraManager? = null
    /**
     * Set by getCameraFor_7 to the first camera id; it stays null if the id list could not be
     * read.
     */
    private var mCameraId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stop_buzz)
        // These flags wake the screen, show the activity above the keyguard and keep the screen on
        // while the alarm rings.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_FULLSCREEN or
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        MobileAds.initialize(this@StopBuzz) {}
        // When a native ad loads, it is handed to the template view in this layout.
        val adLoader = AdLoader.Builder(
            this@StopBuzz,
            resources.getString(R.string.natve_ad_templete)
        )
            .forUnifiedNativeAd { unifiedNativeAd: UnifiedNativeAd? ->
                val template22 = findViewById<TemplateView>(R.id.my_template22)
                template22.setNativeAd(unifiedNativeAd)
            }
            .build()
        adLoader.loadAd(AdRequest.Builder().build())

        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        // Flag 0 sets the stored volume on the music stream without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
            SharedPreferenceUtils.getVolume(this@StopBuzz, "volume"),
            0)
        val pre_is_enable = java.lang.Boolean.parseBoolean(
            SharedPreferenceUtils.getValue(this@StopBuzz,
                "enable_preference"))
        // The settings switch is unchecked only while the settings fragment has stored one.
        if (SettingPreferenceFragment.enableDetection != null) {
            SettingPreferenceFragment.enableDetection!!.setChecked(false)
        }

        // Resets detection state and stops the detection service so it is no longer listening
        // while the alarm plays.
        ClapToFindPhone_ACT.count = 0
        SharedPreferenceUtils.saveBool(this@StopBuzz, "is_clap_sharedprefrence", false)
        SharedPreferenceUtils.save(this@StopBuzz, "enable_preference", "false")
        VoiceDetectService.stopDetection(this@StopBuzz)
        val logoImage = findViewById<ImageView>(R.id.animation)
        // The ImageView's drawable must be an AnimationDrawable, or this cast throws.
        myAnimationDrawable = logoImage.drawable as AnimationDrawable
        myAnimationDrawable!!.start()
        linearLayout = findViewById<LinearLayout>(R.id.cliclk_Stop)
        // Ids 1 to 6 pick bundled tones, so id 4 plays alarm_sound1. Id 1111 plays the user's URI
        // stored under "url_for_tone". Any other value, including unset, plays alarm_2_cr.
        if (SharedPreferenceUtils.getIntValue(this@StopBuzz, "running_tone_id") ==
            1) mPlayer = MediaPlayer.create(this, R.raw.alarm_2_cr) else if (
            SharedPreferenceUtils.getIntValue(this@StopBuzz,
                "running_tone_id") ==
            2) mPlayer = MediaPlayer.create(this, R.raw.alarm_3_cr) else if (
            SharedPreferenceUtils.getIntValue(this@StopBuzz,
                "running_tone_id") ==
            3) mPlayer = MediaPlayer.create(this, R.raw.alarm_4_cr) else if (
            SharedPreferenceUtils.getIntValue(this@StopBuzz,
                "running_tone_id") ==
            4) mPlayer = MediaPlayer.create(this, R.raw.alarm_sound1) else if (
            SharedPreferenceUtils.getIntValue(this@StopBuzz,
                "running_tone_id") ==
            5) mPlayer = MediaPlayer.create(this, R.raw.alarm_sound2) else if (
            SharedPreferenceUtils.getIntValue(this@StopBuzz,
                "running_tone_id") ==
            6) mPlayer = MediaPlayer.create(this, R.raw.alarm_sound3) else if (
            SharedPreferenceUtils.getIntValue(this@StopBuzz,
                "running_tone_id") ==
            1111) mPlayer = MediaPlayer.create(this,
            Uri.parse(
                SharedPreferenceUtils.getValue(this@StopBuzz, "url_for_tone"))) else
            mPlayer = MediaPlayer.create(this, R.raw.alarm_2_cr)
        // fall back to the default tone when the chosen one cannot be loaded
        if (mPlayer == null) mPlayer = MediaPlayer.create(this, R.raw.alarm_2_cr)
        // The completion listener restarts playback, so the tone loops until the player is
        // stopped.
        mPlayer!!.setOnCompletionListener(this)
        mPlayer!!.setOnErrorListener(this)
        mPlayer!!.setOnPreparedListener(this)
        // MediaPlayer.create returns an already prepared player, so start can be called directly.
        mPlayer!!.start()
        startVibration()

        // Camera2 torch control needs mCameraId, so it is resolved before the runnable's first
        // run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getCameraFor_7()
        }
        handler = Handler()
        // Each run toggles the flash if "is_flash_active" is true, then reposts itself after
        // "flash_frequency_value" milliseconds. A value of 500 gives 500 ms on and 500 ms off. The
        // runnable reposts even when flashing is off, so the setting is checked again on every
        // tick.
        runnable = object : Runnable {

            override fun run() {
                if (SharedPreferenceUtils.getBoolValue(this@StopBuzz,
                        "is_flash_active")
                ) {
                    if (isFlashActive) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            flashLightOff_7()
                        } else {
                            flashLightOff_5()
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            flashLightOn_7()
                        } else {
                            // Opening the legacy camera can fail at runtime, so any exception here
                            // is only logged.
                            try {
                                flashLightOn_5()
                            } catch (e: Exception) {

                                e.printStackTrace()
                            }
                        }
                    }
                }
                handler!!.postDelayed(this,
                    SharedPreferenceUtils.getIntValue(this@StopBuzz,
                        "flash_frequency_value").toLong())
            }
        }
        handler!!.post(runnable!!)

        // The stop tap halts animation, sound, vibration and the blink loop before navigating
        // away.
        linearLayout!!.setOnClickListener {
            myAnimationDrawable!!.stop()
            mPlayer!!.stop()

            stopVibration()
            // Below API 23 the legacy camera is always turned off and released, whether or not it
            // is lit.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                flashLightOff_5()
                releaseCameraOn_5()
            }


            handler!!.removeCallbacks(runnable!!)
            // If the torch is still lit, API 21 and below release the legacy camera. Otherwise
            // flashLightOff_7 is called, which acts only on API 23 and up.
            if (isFlashActive) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    releaseCameraOn_5()
                } else {
                    flashLightOff_7()
                }
            }
            val intent = Intent(applicationContext, MainActivity::class.java)
            // If MainActivity is already in the task, activities above it are finished and that
            // instance receives the intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
        }
    }

    /**
     * Back is ignored, so the alarm can only be dismissed through the stop area.
     */
    override fun onBackPressed() {}
    override fun onPrepared(mediaPlayer: MediaPlayer) {}
    /**
     * Restarting on completion makes the tone repeat until it is stopped.
     */
    override fun onCompletion(mediaPlayer: MediaPlayer) {
        mPlayer!!.start()
    }

    override fun onError(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
        Toast.makeText(applicationContext, "onError", Toast.LENGTH_SHORT).show()
        // Returning true keeps MediaPlayer from calling onCompletion, whose restart cannot play a
        // player in the error state.
        return true
    }

    /**
     * Vibration runs only if "is_virate_active" is true. The pattern alternates wait and vibrate
     * lengths in milliseconds, starting with a 0 ms wait. It repeats until cancelled: from index 1
     * on API 26 and up, from index 0 below.
     */
    private fun startVibration() {
        val pre_is_virate_active =
            SharedPreferenceUtils.getBoolValue(this, "is_virate_active")
        // The vibrator is stored even when vibration is disabled, so stopVibration always has an
        // instance to cancel.
        vibrator = applicationContext.getSystemService(VIBRATOR_SERVICE) as Vibrator
        if (pre_is_virate_active) {
            val pattern = longArrayOf(0, 800, 200, 1200, 300, 2000, 400, 4000)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator!!.vibrate(VibrationEffect.createWaveform(pattern, 1))
            } else {
                vibrator!!.vibrate(pattern, 0)
            }
        }
    }

    private fun stopVibration() {
        vibrator!!.cancel()
    }

    /**
     * Releases the legacy camera only when it is held and the device reports a flash; errors are
     * swallowed.
     */
    private fun releaseCameraOn_5() {
        if (cam != null) {
            try {
                if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    cam!!.stopPreview()
                    cam!!.release()
                    cam = null
                }
            } catch (ignored: Exception) {

            }
        }
    }

    /**
     * isFlashActive is set before opening and reset to false if Camera.open fails. Any previously
     * held camera is released first, so only one is open at a time. Torch mode is set, a
     * SurfaceTexture is given as the preview target and preview is restarted with the new
     * parameters.
     */
    fun flashLightOn_5() {
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            isFlashActive = true
            try {
                if (cam != null) {
                    cam!!.release()
                    cam = null
                }
            } catch (ignored: Exception) {
                return
            }
            try {
                cam = Camera.open()
            } catch (e: RuntimeException) {
                e.printStackTrace()
                isFlashActive = false
                return
            }
            if (cam!!.parameters != null) {
                val p = cam!!.parameters
                p.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                cam!!.parameters = p
                try {
                    cam!!.setPreviewTexture(SurfaceTexture(0))
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                try {
                    cam!!.stopPreview()
                    cam!!.startPreview()
                } catch (ignored: Exception) {

                }
            }
        }
    }

    /**
     * The camera is turned off and released only if one is held and a flash exists; otherwise
     * isFlashActive is left unchanged.
     */
    fun flashLightOff_5() {
        if (cam != null) {
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                isFlashActive = false
                cam!!.stopPreview()
                cam!!.release()
                cam = null
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    fun getCameraFor_7() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val isFlashAvailable = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
            objCameraManager = getSystemService(CAMERA_SERVICE) as CameraManager
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mCameraId = objCameraManager!!.cameraIdList[0]
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    fun flashLightOff_7() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                objCameraManager!!.setTorchMode(mCameraId!!, false)
            } catch (ex: CameraAccessException) {
                return
            }
            isFlashActive = false
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    fun flashLightOn_7() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                objCameraManager!!.setTorchMode(mCameraId!!, true)
                isFlashActive = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Removing the runnable stops it from reposting and relighting the flash after the player and
     * camera are released.
     */
    override fun onDestroy() {
        super.onDestroy()
        releaseCameraOn_5()
        handler!!.removeCallbacks(runnable!!)
        if (isFlashActive) flashLightOff_7()
        mPlayer!!.stop()
        mPlayer!!.release()
        flashLightOff_5()
        stopVibration()
    }

    companion object {
        /**
         * Shared across instances and assigned by startVibration, which stopVibration relies on.
         */
        var vibrator: Vibrator? = null
        var isFlashlightOn = false
        @RequiresApi(api = Build.VERSION_CODES.M)
        private val torchCallback: CameraManager.TorchCallback? = null

    }
}
