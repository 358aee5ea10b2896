/*
 * Shows a screen with three native ad slots and a set of image buttons, one of which is a back
 * button. onCreate starts loading the ads and registers this activity as the click listener for
 * every button. onClick then uses the view id to choose an action. Each promo button opens a Play
 * Store listing through openUri. The back button and the system back action both start
 * MainActivity as the root of a fresh task.
 */
package com.norlafen.clap.findphone

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAd
import com.norlafen.clap.findphone.model.utilities.TemplateView

class More_Apps : AppCompatActivity(), View.OnClickListener {
    /**
     * Each lateinit view is bound in onCreate after setContentView; reading one before that
     * throws.
     */
    private lateinit var backBtn: ImageView
    private lateinit var chargerAlert: ImageView
    private lateinit var findlostphone: ImageView
    private lateinit var greetingIV: ImageView
    private lateinit var photoMixer: ImageView
    private lateinit var texopic: ImageView
    private lateinit var antiTheft: ImageView
    private lateinit var photoHider: ImageView
    private lateinit var animalIV: ImageView
    private lateinit var speedometer: ImageView
    private lateinit var cutoutIV: ImageView
    private var nativeAd1: NativeAd? = null
    private var nativeAd2: NativeAd? = null
    private var nativeAd3: NativeAd? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more__apps)
        // The completion callback is empty, so the ad loads below start without waiting for
        // initialization to finish.
        MobileAds.initialize(this) {}
        // All three loaders use the same ad unit string resource and differ only in which
        // TemplateView they fill, so each slot gets its own independent request.
        val adLoader1: AdLoader = AdLoader.Builder(this, resources.getString(R.string.natve_ad_templete))
            .forUnifiedNativeAd { ad ->
                val template = findViewById<TemplateView>(R.id.my_template)
                template.setNativeAd(ad)
            }
            .build()
        // loadAd returns at once; the ad reaches the lambda above later, or never if the request
        // fails, in which case the template is left unfilled.
        adLoader1.loadAd(AdRequest.Builder().build())
        val adLoader2: AdLoader = AdLoader.Builder(this, resources.getString(R.string.natve_ad_templete))
            .forUnifiedNativeAd { ad ->
                val template = findViewById<TemplateView>(R.id.my_template2)
                template.setNativeAd(ad)
            }
            .build()
        adLoader2.loadAd(AdRequest.Builder().build())
        val adLoader3: AdLoader = AdLoader.Builder(this, resources.getString(R.string.natve_ad_templete))
            .forUnifiedNativeAd { ad ->
                val template = findViewById<TemplateView>(R.id.my_template3)
                template.setNativeAd(ad)
            }
            .build()
        adLoader3.loadAd(AdRequest.Builder().build())
        // Every button shares this activity as its listener, so a new button needs both a
        // registration here and a matching branch in onClick.
        backBtn = findViewById(R.id.backBtn)
        backBtn.setOnClickListener(this)
        chargerAlert = findViewById(R.id.chargerAlertGB)
        chargerAlert.setOnClickListener(this)
        findlostphone = findViewById(R.id.findlostphoneGP)
        findlostphone.setOnClickListener(this)
        antiTheft = findViewById(R.id.antiTheftGB)
        antiTheft.setOnClickListener(this)
        photoHider = findViewById(R.id.photoHiderGP)
        photoHider.setOnClickListener(this)
        speedometer = findViewById(R.id.speedoMeterGP)
        speedometer.setOnClickListener(this)
        texopic = findViewById(R.id.texopicGP)
        texopic.setOnClickListener(this)
        animalIV = findViewById(R.id.animalringGP)
        animalIV.setOnClickListener(this)
        photoMixer = findViewById(R.id.photoMixerGP)
        photoMixer.setOnClickListener(this)
        greetingIV = findViewById(R.id.greetingcardGP)
        greetingIV.setOnClickListener(this)
        cutoutIV = findViewById(R.id.cutoutGP)
        cutoutIV.setOnClickListener(this)
    }


    override fun onClick(view: View) {
        // The when has no else branch, so a click from any view id not listed here does nothing.
        when (view.id) {

            R.id.backBtn -> {
                val intent = Intent(this@More_Apps, MainActivity::class.java)
                // NEW_TASK together with CLEAR_TASK removes the existing task, this screen
                // included, so MainActivity becomes the only activity in the back stack.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
            R.id.texopicGP ->
                openUri("https://play.google.com/store/apps/details?id=com.example.appseven")
            R.id.findlostphoneGP ->
                openUri("https://play.google.com/store/apps/details?id=com.example.appthree")
            R.id.photoHiderGP ->
                openUri("https://play.google.com/store/apps/details?id=com.example.appfive")
            R.id.speedoMeterGP ->
                openUri("https://play.google.com/store/apps/details?id=com.example.appnine")
            R.id.chargerAlertGB ->
                openUri("https://play.google.com/store/apps/details?id=com.example.apptwo")
            R.id.antiTheftGB ->
                openUri("https://play.google.com/store/apps/details?id=com.example.appone")
            R.id.greetingcardGP ->
                openUri("https://play.google.com/store/apps/details?id=com.example.appfour&hl=en")
            R.id.photoMixerGP ->
                openUri("https://play.google.com/store/apps/details?id=com.example.appsix")
            R.id.animalringGP ->
                openUri("https://play.google.com/store/apps/details?id=com.example.appeight&hl=en")
            R.id.cutoutGP ->
                openUri("https://play.google.com/store/apps/details?id=com.example.appten&hl=en")
        }
    }

    override fun onBackPressed() {
        // super finishes this activity first, and then MainActivity is started in a cleared task,
        // as the back button does.
        super.onBackPressed()
        val intent = Intent(this@More_Apps, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    private fun openUri(uriString: String) {
        val uri = Uri.parse(uriString)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // NO_HISTORY keeps the opened screen out of history once the user leaves it, and
        // NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // If no activity accepts the flagged intent, the fallback shows a system chooser with
            // no title for a fresh VIEW intent that has none of those flags.
            startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW, Uri.parse(uriString)), null))
        }
    }
}
