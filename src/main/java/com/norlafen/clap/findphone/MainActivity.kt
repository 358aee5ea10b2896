/*
 * Drives the main screen of a clap-to-find-phone app. It restores the saved settings for clap
 * detection, vibration, flash and volume from SharedPreferenceUtils, writes them back as the user
 * changes them, and starts or stops VoiceDetectService from the start button. onCreate requests
 * runtime permissions and loads an interstitial and a native ad when a network transport is
 * present. It then binds views in init() before any method that dereferences those views,
 * setCheckedText included. Torch control is split by API level: from Android M it uses
 * CameraManager with a camera id resolved by reading cameraFor_7, and below M it uses the legacy
 * Camera held in the companion field cam. The flash bar turns its position into an interval handed
 * to BlinkThread, the volume bar sets the music stream volume and previews the tone selected by
 * "running_tone_id", and the id 1111 means a custom URI stored under "url_for_tone".
 */
package com.norlafen.clap.findphone

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.norlafen.clap.findphone.clapcontroller.ClapDetectionController
import com.norlafen.clap.findphone.model.service.SoundPlayService
import com.norlafen.clap.findphone.model.service.VoiceDetectService
import com.norlafen.clap.findphone.model.utilities.CustomDialog
import com.norlafen.clap.findphone.model.utilities.SharedPreferenceUtils
import com.norlafen.clap.findphone.view.activities.ClapToFindPhone_ACT
import com.norlafen.clap.findphone.view.activities.DialogeActivity
import com.norlafen.clap.findphone.view.activities.RateUsAct

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import kotlin.system.exitProcess

/**
 * Implements View.OnClickListener for the start button and ringtone row registered in init(), and
 * ClapDetectionController.ClapControllerInterface so the controller built in onCreate can launch
 * intents and reach this activity through start and getMainControllerContext.
 */
open class MainActivity : AppCompatActivity(), View.OnClickListener ,
    ClapDetectionController.ClapControllerInterface {

    /**
     * Holds a loaded interstitial or null; while it is null, the more-apps menu item and the
     * ringtone row start their activities directly instead of showing an ad.
     */
    var interstitialAds: InterstitialAd? = null
    /**
     * Set to 1 before the ad is shown from the more-apps item and to 2 before it is shown from the
     * ringtone row, so code holding this activity, such as the full-screen callback built with it,
     * can tell which action triggered the ad.
     */
    var adValue = 0

    /**
     * First id from CameraManager.cameraIdList, assigned when cameraFor_7 is read on Android M or
     * later; if that lookup fails it stays uninitialized, and the torch calls that read it throw
     * inside their own catch blocks.
     */
    private lateinit var mCameraId: String
    /**
     * Set true by both flashLightOn variants and false by both flashLightOff variants, in each
     * case before the camera call, so it changes even if that call then fails.
     */
    var isFlashActive = false
    private var objCameraManager: CameraManager? = null
    /**
     * Preview player for the volume bar; replaced by a fresh MediaPlayer.create result each time
     * the bar is released, and released in onDestroy.
     */
    var mPlayer: MediaPlayer? = null
    var volumeSeekBar: SeekBar? = null
    var volumeCountDownTimer: CountDownTimer? = null
    /**
     * When true, touching the volume bar cancels the running preview timer; the release handler
     * resets it to false before it starts a new timer.
     */
    var flag = false
    var flashSeekValue = 0
    /**
     * Latest volume bar position, counted in music stream steps because the bar's max is set to
     * the stream's max volume.
     */
    var runningVolume = 0
    private var flash_CB: CheckBox? = null
    var controller: ClapDetectionController? = null
        private set
    private var vib_CB: CheckBox? = null
    var blinkThread: Thread? = null
    private var flash_SB: SeekBar? = null
    /**
     * Blink interval passed to BlinkThread, kept equal to 777 minus the flash bar position; the
     * default 333 matches a position of 444.
     */
    var flashFrequency = 333
    private var handler: Handler? = null
    private var runnable: Runnable? = null
    var menu: Menu? = null

    var startBtn: LinearLayout? = null
    var startTV: TextView? = null
    var ringtone: RelativeLayout? = null

    /**
     * Native ad currently displayed; it is destroyed when a newer ad replaces it and in onDestroy.
     */
    private var nativeAd1: NativeAd? = null
    var optionMenu: ImageView? = null

    /**
     * Loading label shown while a native ad is expected, hidden when offline or once an ad
     * arrives.
     */
    private var adsStatusTV: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The permission request is asynchronous: the system dialog appears while onCreate goes on
        // to build the screen, and the outcome arrives later in onRequestPermissionsResult.
        checkAndRequestPermissions()
        setContentView(R.layout.activity_main)


        adsStatusTV = findViewById(R.id.tv_Ad_loadmain)
        // Ads are requested only when isNetworkAvailable finds an active transport; otherwise the
        // loading label is set to GONE so it takes no space.
        if (isNetworkAvailable(this)) {
            adsStatusTV!!.visibility = View.VISIBLE
            loadInterstitialAd()
            refreshAdmobNativeAd()
        } else {
            adsStatusTV!!.visibility = View.GONE
        }


        optionMenu = findViewById(R.id.optionMenu)
        optionMenu!!.setOnClickListener(View.OnClickListener {
            val popupMenu = PopupMenu(this, optionMenu)
            popupMenu.menuInflater.inflate(R.menu.option_menu, popupMenu.menu)
            // Every item returns true, so the click counts as handled whichever item was chosen.
            popupMenu.setOnMenuItemClickListener { item ->
                if (item.itemId == R.id.rateus) {
                    startActivity(
                        Intent(this, RateUsAct::class.java)
                    )
                }
                if (item.itemId == R.id.moreapps) {
                    // A loaded interstitial is shown in place of opening More_Apps directly, and
                    // adValue records that this path triggered it.
                    if (interstitialAds != null) {
                        adValue = 1
                        interstitialAds!!.show(this)
                    } else {
                        startActivity(
                            Intent(this, More_Apps::class.java)
                        )
                    }
                }
                if (item.itemId == R.id.exit) {
                    CustomDialog().showDialog(this)
                }
                true
            }
            popupMenu.show()
        })


        // Created before init() and the preference reads, passing this activity as the
        // ClapControllerInterface implementation.
        controller = ClapDetectionController(this)
        init() // init all xml components

        // setCheckedText writes into selectedRingtoneText, which init() has just bound; any
        // exception it raises is printed and onCreate carries on.
        try {
            setCheckedText(this@MainActivity)
        } catch (ee: Exception) {
            ee.printStackTrace();
        }


        //to handle start
        if (SharedPreferenceUtils.getBoolValue(this@MainActivity, "is_clap_sharedprefrence")) {
            // The stored clap state decides the start button label: when on it shows the stop
            // string in green, when off the start string in red, the same pair that onClick
            // applies when toggling.
            startTV!!.text = applicationContext.resources.getString(R.string.stopString)
            startTV!!.setTextColor(resources.getColor(R.color.mygreen))
        } else if (!SharedPreferenceUtils.getBoolValue(
                this@MainActivity,
                "is_clap_sharedprefrence"
            )
        ) {
            startTV!!.text = applicationContext.resources.getString(R.string.start)
            startTV!!.setTextColor(Color.RED)
        }

        // vibrate controller
        vib_CB!!.setOnCheckedChangeListener { compoundButton: CompoundButton?, b: Boolean ->
            if (b) {
                // Every change is saved at once under "is_virate_active", the same key read below
                // to restore the box.
                SharedPreferenceUtils.saveBool(
                    this@MainActivity,
                    "is_virate_active",
                    true
                )
            } else {
                SharedPreferenceUtils.saveBool(
                    this@MainActivity,
                    "is_virate_active",
                    false
                )
            }
        }


        // The listener is already attached, so restoring isChecked here also fires it and writes
        // the stored value back unchanged.
        if (SharedPreferenceUtils.getBoolValue(
                this@MainActivity,
                "is_virate_active"
            )
        ) {
            vib_CB!!.isChecked = true
        } else {
            vib_CB!!.isChecked = false
        }


        // Same pattern as the vibration box, under "is_flash_active"; the restore below also
        // re-saves the value through this listener.
        flash_CB!!.setOnCheckedChangeListener { compoundButton: CompoundButton?, b: Boolean ->
            if (b) {
                SharedPreferenceUtils.saveBool(
                    this@MainActivity,
                    "is_flash_active",
                    true
                )
            } else {
                SharedPreferenceUtils.saveBool(
                    this@MainActivity,
                    "is_flash_active",
                    false
                )
            }
        }


        // cameraFor_7 is read only for its side effect of resolving objCameraManager and mCameraId
        // for the Android M torch path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cameraFor_7
        }
        if (SharedPreferenceUtils.getBoolValue(
                this@MainActivity,
                "is_flash_active"
            )
        ) {
            flash_CB!!.isChecked = true
        } else {
            flash_CB!!.isChecked = false
        }
        // Both controllers read their stored values before attaching listeners; VolumeController
        // also creates the first mPlayer.
        flashFrequencyController()
        VolumeController()
    }



    /**
     * On Android M and later, a null active network or missing capabilities means offline, and a
     * Wi-Fi, cellular, Ethernet or Bluetooth transport counts as online while other transports
     * return false; older releases fall back to NetworkInfo.isConnected.
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork ?: return false
            val activeNetwork =
                connectivityManager.getNetworkCapabilities(network) ?: return false
            return when {
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> true
                else -> false
            }
        } else {
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return (activeNetworkInfo != null && activeNetworkInfo.isConnected)
        }
    }

    /**
     * Loads one interstitial asynchronously; interstitialAds stays null until onAdLoaded runs, and
     * a failure leaves it null so callers take their direct path.
     */
    private fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this,
            resources.getString(R.string.intersitialIDMain),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    interstitialAds = interstitialAd
                    Log.i(TAG, "onAdLoaded")
                    // The full-screen callback is attached as soon as the ad loads, before any
                    // caller can show it, and is given this activity.
                    interstitialAd.fullScreenContentCallback =
                        InterstitialFullScreenCallback(this@MainActivity)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.i(TAG, loadAdError.message)
                    interstitialAds = null
                }
            })
    }

    private fun showMyDialog(applicationContext: Context) {
        val alertDialogBuilder = AlertDialog.Builder(applicationContext)
        alertDialogBuilder.setTitle(applicationContext.resources.getText(R.string.arusure))
        alertDialogBuilder.setIcon(R.drawable.appicon)
        alertDialogBuilder.setPositiveButton(applicationContext.resources.getText(R.string.cncl))
        { dialogInterface, _ ->
            dialogInterface.dismiss()
        }
        alertDialogBuilder.setNeutralButton(applicationContext.resources.getText(R.string.rateus))
        { _, _ ->
            openUri("https://play.google.com/store/apps/details?id=com.norlafen.clap.findphone")
        }
        alertDialogBuilder.setNegativeButton(applicationContext.resources.getText(R.string.ok))
        { _, _ ->
            val startMain = Intent(Intent.ACTION_MAIN)
            startMain.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startMain.addCategory(Intent.CATEGORY_HOME)
            startActivity(startMain)
            finish()
            finishAffinity()
            exitProcess(0)
        }
        try {
            alertDialogBuilder.show()
        } catch (ee: Exception) {
            ee.printStackTrace()
        }
    }

    // change language
    private fun changeLanguage(ar: String) {
        val dm = resources.displayMetrics
        val conf = resources.configuration
        conf.locale = Locale(ar)
        resources.updateConfiguration(conf, dm)
    }

    /**
     * super is not called, so back shows CustomDialog instead of finishing the activity.
     */
    override fun onBackPressed() {
        CustomDialog().showDialog(this@MainActivity)
    }

    // Opening custom url here
    private fun openUri(uriString: String) {
        val uri = Uri.parse(uriString)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uriString)))
        }
    }



    /**
     * Refreshes the tone label each time the screen returns to the foreground, so a tone id stored
     * while another activity was open is displayed.
     */
    override fun onResume() {
        super.onResume()
        try {
            setCheckedText(this@MainActivity)
        } catch (ee: Exception) {
            ee.printStackTrace()
        }
    }

    //flash controller
    private fun flashFrequencyController() {
        // Range 0 to 777, and the interval is measured from the top, so moving right shortens it:
        // position 0 gives 777, position 700 gives 77, position 777 gives 0.
        flash_SB!!.max = 777
        // Progress is restored before the listener below is attached, so the values that a
        // release stores are taken from the restored position here.
        flash_SB!!.progress =
            SharedPreferenceUtils.getIntValue(this@MainActivity, "flash_seekbar_frequency_value")
        // Derived once from the restored position so flashFrequency matches the bar before any
        // touch.
        flashSeekValue = flash_SB!!.progress
        flashFrequency = 777 - flashSeekValue
        flash_SB!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // Tracks every move, including programmatic ones, but nothing is saved until the
                // touch ends.
                flashFrequency = 777 - progress
                flashSeekValue = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // On release both values are saved: "flash_frequency_value" holds 777 minus the
            // position, and "flash_seekbar_frequency_value" holds the raw position.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                SharedPreferenceUtils.saveInt(
                    this@MainActivity,
                    "flash_frequency_value",
                    flashFrequency
                )
                SharedPreferenceUtils.saveInt(
                    this@MainActivity,
                    "flash_seekbar_frequency_value",
                    flashSeekValue
                )
                // Each release starts a fresh BlinkThread and overwrites blinkThread with it.
                blink(flashFrequency, 2)
            }
        })
    }


    /**
     * A Unit property used like a method: each read fetches CAMERA_SERVICE and stores the first
     * listed camera id. Exceptions, for example from an empty id list, are printed and leave
     * mCameraId unset.
     */
    val cameraFor_7: Unit
        @RequiresApi(api = Build.VERSION_CODES.M)
        get() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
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


    //Flask light off
    @RequiresApi(api = Build.VERSION_CODES.M)
    fun flashLightOff_7() {
        // Turns the torch off through CameraManager.setTorchMode on the id from cameraFor_7; a
        // null objCameraManager or an unset mCameraId raises an exception that is caught and
        // printed after isFlashActive has already been cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                isFlashActive = false
                objCameraManager!!.setTorchMode(mCameraId, false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    fun flashLightOn_7() {
        // Mirror of flashLightOff_7 with the torch switched on; the same failures are caught,
        // leaving isFlashActive true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                isFlashActive = true
                objCameraManager!!.setTorchMode(mCameraId, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Releases what this screen holds: the interstitial reference, the legacy camera below Android
     * M, the native ad, the volume preview timer and the player.
     */
    override fun onDestroy() {
        super.onDestroy()
        interstitialAds = null
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                releaseCameraOn_5()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (nativeAd1 != null) {
            nativeAd1?.destroy()
        }
        volumeCountDownTimer?.cancel()
        mPlayer?.release()
    }

    /**
     * Stops the preview and releases the class-level legacy camera, then clears cam so the null
     * check turns later calls into no-ops.
     */
    @Suppress("DEPRECATION")
    private fun releaseCameraOn_5() {
        //release the camera for other applications
        if (cam != null && packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            try {
                cam!!.stopPreview()
                cam!!.release()
                cam = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Legacy torch path: opens the default camera into the class-level cam, switches its
     * parameters to torch mode and runs a preview on a throwaway SurfaceTexture so the camera is
     * active. A failure to attach the texture is printed and the preview is still restarted.
     */
    @Suppress("DEPRECATION")
    fun flashLightOn_5() {
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            isFlashActive = true
            cam = Camera.open()
            if (cam!!.parameters != null) {
                val p: Camera.Parameters = cam!!.parameters
                p.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                cam!!.parameters = p
                try {
                    cam!!.setPreviewTexture(SurfaceTexture(0))
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                cam!!.stopPreview()
                cam!!.startPreview()
            }
        }
    }

    //Turning Off flash
    @Suppress("DEPRECATION")
    fun flashLightOff_5() {
        // Releases the camera opened by flashLightOn_5; it dereferences cam, so it must follow a
        // successful flashLightOn_5.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            isFlashActive = false
            cam!!.stopPreview()
            cam!!.release()
            cam = null
        }
    }


    //Setting Up Background Thread for flash
    private fun blink(flashFrequency: Int, n: Int) {
        // Each call builds a new BlinkThread from the count, this activity and the interval,
        // stores it in blinkThread and starts it at once.
        blinkThread = BlinkThread(n, this, flashFrequency)
        blinkThread!!.start()
    }

    /**
     * Maps the stored "running_tone_id" to a label: ids 1 to 6 pick the tone strings, 1111 shows
     * the title of the ringtone at the stored "url_for_tone" URI, and any other value falls back
     * to the tone one label. For 1111 with no stored URI or no title, the previous text stays. It
     * writes into the class-level selectedRingtoneText, so init() must have run first.
     */
    fun setCheckedText(context: Context) {
        if (SharedPreferenceUtils.getIntValue(context, "running_tone_id") == 1) {
            selectedRingtoneText!!.text = context.resources.getString(R.string.tone_one)
        } else if (SharedPreferenceUtils.getIntValue(context, "running_tone_id") == 2) {
            selectedRingtoneText!!.text = context.resources.getString(R.string.tone_two)
        } else if (SharedPreferenceUtils.getIntValue(context, "running_tone_id") == 3) {
            selectedRingtoneText!!.text = context.resources.getString(R.string.tone_three)
        } else if (SharedPreferenceUtils.getIntValue(context, "running_tone_id") == 4) {
            selectedRingtoneText!!.text = context.resources.getString(R.string.tone_four)
        } else if (SharedPreferenceUtils.getIntValue(context, "running_tone_id") == 5) {
            selectedRingtoneText!!.text = context.resources.getString(R.string.tone_five)
        } else if (SharedPreferenceUtils.getIntValue(context, "running_tone_id") == 6) {
            selectedRingtoneText!!.text = context.resources.getString(R.string.tone_six)
        } else if (SharedPreferenceUtils.getIntValue(context, "running_tone_id") == 1111) {
            if (SharedPreferenceUtils.getValue(context, "url_for_tone") != null) {
                val ringtone = RingtoneManager.getRingtone(
                    context,
                    Uri.parse(SharedPreferenceUtils.getValue(context, "url_for_tone"))
                )
                if (ringtone.getTitle(context) != null) {
                    val selectedRingtone = ringtone.getTitle(context)
                    selectedRingtoneText!!.text = selectedRingtone
                }
            }
        } else {
            selectedRingtoneText!!.text = context.resources.getString(R.string.tone_one)
        }
    }


    /**
     * Binds the views used elsewhere and registers this activity as click listener for the start
     * button and ringtone row, the two ids handled in onClick. selectedRingtoneText is a companion
     * field, so this binding is held at class level rather than per instance.
     */
    private fun init() {
        selectedRingtoneText = findViewById<TextView>(R.id.selectedToneTV)
        startBtn = findViewById<LinearLayout>(R.id.startBtn)
        startTV = findViewById<TextView>(R.id.startTV)
        startBtn!!.setOnClickListener(this)
        ringtone = findViewById<RelativeLayout>(R.id.ringtone)
        ringtone!!.setOnClickListener(this)

        vib_CB = findViewById<CheckBox>(R.id.vibrate_CB)
        flash_CB = findViewById<CheckBox>(R.id.flash_CB)
        flash_SB = findViewById<SeekBar>(R.id.flashLight_SB)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ringtone -> {
                // A loaded interstitial is shown in place of opening DialogeActivity directly, and
                // adValue 2 marks this path.
                if (interstitialAds != null) {
                    adValue = 2
                    interstitialAds!!.show(this)
                } else {
                    startActivity(Intent(this, DialogeActivity::class.java))
                }
            }
            R.id.startBtn -> {

                // Toggles the stored clap state: on becomes off and stops VoiceDetectService, off
                // becomes on and starts it; "enable_preference" holds the string "true" or "false"
                // alongside the boolean.
                if (SharedPreferenceUtils.getBoolValue(
                        this@MainActivity,
                        "is_clap_sharedprefrence"
                    )
                ) {
                    SharedPreferenceUtils.saveBool(
                        this@MainActivity,
                        "is_clap_sharedprefrence",
                        false
                    )
                    startTV!!.text = applicationContext.resources.getString(R.string.start)
                    startTV!!.setTextColor(Color.RED)
                    SharedPreferenceUtils.save(
                        this@MainActivity,
                        "enable_preference", "false"
                    )
                    VoiceDetectService.stopDetection(this@MainActivity)
                } else if (!SharedPreferenceUtils.getBoolValue(
                        this@MainActivity,
                        "is_clap_sharedprefrence"
                    )
                ) {
                    SharedPreferenceUtils.saveBool(
                        this@MainActivity,
                        "is_clap_sharedprefrence",
                        true
                    )
                    startTV!!.text = applicationContext.resources.getString(R.string.stopString)
                    startTV!!.setTextColor(resources.getColor(R.color.mygreen))
                    SharedPreferenceUtils.save(
                        this@MainActivity,
                        "enable_preference", "true"
                    )
                    VoiceDetectService.startDetection(this@MainActivity)
                }


                // Runs for either toggle direction: the shared ClapToFindPhone_ACT.count is reset
                // to 0, and any countdown held by SoundPlayService is cancelled and dropped.
                ClapToFindPhone_ACT.count = 0
                if (SoundPlayService.countDownTimer != null) {
                    SoundPlayService.countDownTimer!!.cancel()
                    SoundPlayService.countDownTimer = null
                }

            }
        }
    }



    //Volume Controller
    private fun VolumeController() {
        // The whole setup is wrapped, so a failure while reading preferences or the audio service
        // is printed and may leave the volume bar without a listener.
        try {
            volumeSeekBar = findViewById<SeekBar>(R.id.volumeSB)
            // This first setProgress runs while the bar still has its default max; the value is
            // set again after max is changed below.
            volumeSeekBar!!.setProgress(SharedPreferenceUtils.getIntValue(this@MainActivity, "volume"))
            val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) //get current volume
            val maxVolume =
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) //get the max volume
            val volume = SharedPreferenceUtils.getVolume(this@MainActivity, "volume")
            val vol: Int = volume * 100 / maxVolume
            // The bar is measured in music stream steps: with a stream max of 15 and a stored
            // volume of 10, the bar spans 0 to 15 and starts at 10.
            volumeSeekBar!!.max = maxVolume
            volumeSeekBar!!.progress = volume
            runningVolume = volume
            // An empty player is created so the first release of the bar has an instance to stop
            // and release.
            mPlayer = MediaPlayer()
            volumeSeekBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    arg0: SeekBar,
                    progressValue: Int,
                    arg2: Boolean
                ) {
                    // Only tracked while dragging; the stream volume and the preference change
                    // when the touch ends.
                    runningVolume = progressValue
                }

                override fun onStartTrackingTouch(arg0: SeekBar) {
                    // The preview timer is cancelled only while flag is set.
                    if (flag) {
                        volumeCountDownTimer!!.cancel()
                    }
                }

                override fun onStopTrackingTouch(arg0: SeekBar) {
                    // The old player is released before a new one is created, so each release of
                    // the bar leaves a single player for the current tone.
                    if (mPlayer != null) {
                        mPlayer!!.stop()
                        mPlayer!!.release()
                    }

                    // Same id mapping as setCheckedText: 1 to 6 pick bundled sounds, 1111 the
                    // stored custom URI, and anything else the first bundled alarm.
                    if (SharedPreferenceUtils.getIntValue(
                            this@MainActivity,
                            "running_tone_id"
                        ) == 1
                    ) {
                        mPlayer = MediaPlayer.create(this@MainActivity, R.raw.alarm_2_cr)
                    } else if (SharedPreferenceUtils.getIntValue(
                            this@MainActivity,
                            "running_tone_id"
                        ) == 2
                    ) {
                        mPlayer = MediaPlayer.create(this@MainActivity, R.raw.alarm_3_cr);
                    } else if (SharedPreferenceUtils.getIntValue(
                            this@MainActivity,
                            "running_tone_id"
                        ) == 3
                    ) {
                        mPlayer = MediaPlayer.create(this@MainActivity, R.raw.alarm_4_cr);
                    }else if (SharedPreferenceUtils.getIntValue(
                            this@MainActivity,
                            "running_tone_id"
                        ) == 4
                    ) {
                        mPlayer = MediaPlayer.create(this@MainActivity, R.raw.alarm_sound1);
                    } else if (SharedPreferenceUtils.getIntValue(
                            this@MainActivity,
                            "running_tone_id"
                        ) == 5
                    ) {
                        mPlayer = MediaPlayer.create(this@MainActivity, R.raw.alarm_sound2)
                    } else if (SharedPreferenceUtils.getIntValue(
                            this@MainActivity,
                            "running_tone_id"
                        ) == 6
                    ) {
                        mPlayer = MediaPlayer.create(this@MainActivity, R.raw.alarm_sound3)
                    } else if (SharedPreferenceUtils.getIntValue(
                            this@MainActivity,
                            "running_tone_id"
                        ) == 1111
                    ) {
                        mPlayer = MediaPlayer.create(
                            this@MainActivity, Uri.parse(
                                SharedPreferenceUtils.getValue(
                                    this@MainActivity, "url_for_tone"
                                )
                            )
                        )
                    } else {
                        mPlayer = MediaPlayer.create(this@MainActivity, R.raw.alarm_2_cr)
                    }
                    val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
                    // Flags 0 change the music stream volume without showing the system volume UI.
                    audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        runningVolume, 0
                    )
                    // MediaPlayer.create returns null when the source cannot be prepared, for
                    // example a custom URI that no longer resolves, so the first bundled alarm is
                    // used instead.
                    if (mPlayer == null) {
                        mPlayer = MediaPlayer.create(this@MainActivity, R.raw.alarm_2_cr)
                    }

                    // Saved with saveVolume and read back in this method through getVolume on the
                    // next start.
                    SharedPreferenceUtils.saveVolume(
                        this@MainActivity,
                        "volume",
                        runningVolume
                    );

                    // flag is cleared, then a new VolumeCountDownTimer is built with this activity
                    // and started.
                    flag = false
                    volumeCountDownTimer = VolumeCountDownTimer(this@MainActivity)
                    volumeCountDownTimer!!.start()
                }
            })
        } catch (ee: Exception) {
            ee.printStackTrace()
        }
    }


    //Asking Runtime Permissions
    fun checkAndRequestPermissions(): Boolean {
        // Collects each of the four permissions not yet granted. If any are missing, it asks for
        // all of them in one request under REQUEST_ID_MULTIPLE_PERMISSIONS and returns false, and
        // it returns true only when nothing was missing. INTERNET and VIBRATE are normal
        // permissions granted at install, so on current Android usually only RECORD_AUDIO and
        // CAMERA reach the prompt.
        val internetPermission = ContextCompat.checkSelfPermission(this,
            Manifest.permission.INTERNET
        )
        val recordAudioPermission = ContextCompat.checkSelfPermission(this,
            Manifest.permission.RECORD_AUDIO
        )
        val vibratePermission = ContextCompat.checkSelfPermission(this,
            Manifest.permission.VIBRATE
        )
        val cameraPermission = ContextCompat.checkSelfPermission(this,
            Manifest.permission.CAMERA
        )
        val listPermissionsNeeded: MutableList<String> = ArrayList()
        if (internetPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.INTERNET)
        }
        if (recordAudioPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO)
        }
        if (vibratePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(
                Manifest.permission.VIBRATE
            )
        }
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(
                Manifest.permission.CAMERA
            )
        }
        if (listPermissionsNeeded.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                this,
                listPermissionsNeeded.toTypedArray(),
                REQUEST_ID_MULTIPLE_PERMISSIONS
            )
            return false
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_ID_MULTIPLE_PERMISSIONS -> {
                // Every permission starts as granted and is overwritten only by the results
                // delivered, so a permission left out of this request counts as granted. If only
                // CAMERA was requested and denied, the map holds CAMERA as denied and the warning
                // branch is taken.
                val perms = HashMap<String, Int>()
                perms[Manifest.permission.INTERNET] = PackageManager.PERMISSION_GRANTED
                perms[Manifest.permission.RECORD_AUDIO] = PackageManager.PERMISSION_GRANTED
                perms[Manifest.permission.VIBRATE] = PackageManager.PERMISSION_GRANTED
                perms[Manifest.permission.CAMERA] = PackageManager.PERMISSION_GRANTED
                // An empty result array means the request was interrupted, and nothing is done.
                if (grantResults.isNotEmpty()) {
                    for (i in permissions.indices) perms[permissions[i]] = grantResults[i]
                    if (perms[Manifest.permission.INTERNET] != null && perms[Manifest.permission.INTERNET] == PackageManager.PERMISSION_GRANTED && perms[Manifest.permission.RECORD_AUDIO] != null && perms[Manifest.permission.RECORD_AUDIO] == PackageManager.PERMISSION_GRANTED && perms[Manifest.permission.VIBRATE] != null && perms[Manifest.permission.VIBRATE] == PackageManager.PERMISSION_GRANTED && perms[Manifest.permission.CAMERA] != null && perms[Manifest.permission.CAMERA] == PackageManager.PERMISSION_GRANTED
                    ) {
                    } else {
                        // The warning appears only if the system would still show a rationale for
                        // at least one permission; when it would show one for none of them, a
                        // denial passes silently.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                this,
                                Manifest.permission.INTERNET
                            ) || ActivityCompat.shouldShowRequestPermissionRationale(
                                this,
                                Manifest.permission.RECORD_AUDIO
                            ) || ActivityCompat.shouldShowRequestPermissionRationale(
                                this,
                                Manifest.permission.VIBRATE
                            ) || ActivityCompat.shouldShowRequestPermissionRationale(
                                this,
                                Manifest.permission.CAMERA
                            )
                        ) {
                            // The dialog cannot be dismissed by back or an outside touch; OK runs
                            // checkAndRequestPermissions again, which asks only for what is still
                            // missing, and CANCEL simply closes it.
                            val builder =
                                android.app.AlertDialog.Builder(this@MainActivity)
                            builder.setTitle("Warning!")
                            builder.setMessage("You must allow Clap To Find Phone to access camera for flashLight otherwise some functionality may not work. Press OK to allow ")
                                .setCancelable(false)
                                .setPositiveButton("OK") { dialog, which -> checkAndRequestPermissions() }
                                .setNegativeButton("CANCEL") { dialog, which -> }
                            val alert = builder.create()
                            alert.show()
                        }
                    }
                }
            }
        }
    }

    /**
     * ClapControllerInterface member: starts the given intent from this activity.
     */
    override fun start(intent: Intent) {
        startActivity(intent)
    }

    /**
     * ClapControllerInterface member: hands this activity to the caller.
     */
    override fun getMainControllerContext(): MainActivity {
        return this
    }

    private fun refreshAdmobNativeAd() {
        // Requests one native ad with video muted at start. When it arrives the old ad is
        // destroyed, the new one is kept in nativeAd1, the loading label is hidden, and a freshly
        // inflated adsnative view goes into the placeholder.
        val builder = AdLoader.Builder(this, resources.getString(R.string.nativeAdvancedKey))

        builder.forNativeAd { nativeAd: NativeAd ->
            val isDestroyed = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // isDestroyed exists only from API 17, so older releases treat the activity as not
                // destroyed.
                isDestroyed
            } else false

            // An ad that arrives after the activity is gone or while it is being recreated is
            // destroyed at once and not displayed.
            if (isDestroyed || this.isFinishing || this.isChangingConfigurations) {
                nativeAd.destroy()
                return@forNativeAd
            } else {
                // Only one native ad is held at a time, so the previous one is destroyed before it
                // is replaced.
                if (nativeAd1 != null) {
                    nativeAd1!!.destroy()
                }
                nativeAd1 = nativeAd
                adsStatusTV!!.visibility = View.GONE
                val frameLayout = findViewById<FrameLayout>(R.id.fl_adplaceholderMain)
                val adView = layoutInflater
                    .inflate(R.layout.adsnative, null) as NativeAdView
                populateNativeAdView(nativeAd, adView)
                // removeAllViews before addView keeps at most one ad view in the placeholder.
                frameLayout.removeAllViews()
                frameLayout.addView(adView)
            }
        }

        val videoOptions = VideoOptions.Builder().setStartMuted(true).build()

        val adOptions = NativeAdOptions.Builder().setVideoOptions(videoOptions).build()

        builder.withNativeAdOptions(adOptions)

        val adLoader = builder.withAdListener(
            AdLoaderListener()
        ).build()

        adLoader.loadAd(AdRequest.Builder().build())
    }

    private fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {
        // Registers each asset view with the NativeAdView and fills the headline and media, then
        // shows or hides each optional asset depending on whether the ad supplies it. Missing
        // assets become INVISIBLE and keep their space, except the icon, which uses GONE and
        // collapses.
        adView.mediaView = adView.findViewById(R.id.ad_media)
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

        // Some assets are guaranteed to be in every NativeAd.
        (adView.headlineView as TextView).text = nativeAd.headline
        adView.mediaView!!.mediaContent = nativeAd.mediaContent

        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.body == null) {
            adView.bodyView!!.visibility = View.INVISIBLE
        } else {
            adView.bodyView!!.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }

        if (nativeAd.callToAction == null) {
            adView.callToActionView!!.visibility = View.INVISIBLE
        } else {
            adView.callToActionView!!.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeAd.callToAction
        }

        if (nativeAd.icon == null) {
            adView.iconView!!.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(nativeAd.icon!!.drawable)
            adView.iconView!!.visibility = View.VISIBLE
        }

        if (nativeAd.price == null) {
            adView.priceView!!.visibility = View.INVISIBLE
        } else {
            adView.priceView!!
                .visibility = View.VISIBLE
            (adView.priceView as TextView).text = nativeAd.price
        }

        if (nativeAd.store == null) {
            adView.storeView!!.visibility = View.INVISIBLE
        } else {
            adView.storeView!!.visibility = View.VISIBLE
            (adView.storeView as TextView).text = nativeAd.store
        }


        if (nativeAd.starRating == null) {
            adView.starRatingView!!.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            adView.starRatingView!!
                .visibility = View.VISIBLE
        }


        if (nativeAd.advertiser == null) {
            adView.advertiserView!!.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView!!.visibility = View.VISIBLE
        }

        // setNativeAd comes after every asset view is registered and filled, so the SDK binds the
        // ad to the finished layout.
        adView.setNativeAd(nativeAd)

        val vc = nativeAd.mediaContent!!.videoController
        // Video lifecycle callbacks are attached only when the media actually contains video.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(VideoLifecycleListener())
        }

    }

    /**
     * Class-level state shared by every MainActivity instance: the legacy camera used by the pre-M
     * torch methods and the tone label view assigned in init().
     */
    companion object {
        private const val TAG = "MainActivity"
        @Suppress("DEPRECATION")
        var cam: Camera? = null
        var selectedRingtoneText: TextView? = null
        /**
         * Request code sent by checkAndRequestPermissions and matched in
         * onRequestPermissionsResult.
         */
        const val REQUEST_ID_MULTIPLE_PERMISSIONS = 100
        private const val SPLASH_TIME_OUT = 3555

    }

}
