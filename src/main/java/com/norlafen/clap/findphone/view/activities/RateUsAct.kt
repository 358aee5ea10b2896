/*
 * Shows a rate-us screen with a native ad, a star rating bar that swaps a face image and caption,
 * and a button whose target depends on the rating. onCreate does all the work: it starts the ads
 * SDK, requests one native ad, finds the views and installs the listeners. A rating above 3 opens
 * the store listing, and anything else opens an e-mail chooser prefilled with the rating. The back
 * and Not Now buttons only close the activity.
 */
package com.norlafen.clap.findphone.view.activities

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.norlafen.clap.findphone.R
import com.norlafen.clap.findphone.model.utilities.TemplateView

class RateUsAct : AppCompatActivity(){
    /**
     * Both fields are rewritten on every rating change, but the button handler reads the bar's
     * current value instead of these.
     */
    var ratingStarValue:Float=0f
    var rating:String?=null
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rate_us)

        MobileAds.initialize(this) {}
        // The ad unit id comes from a string resource, and the callback puts the ad into the
        // template view once it arrives, after onCreate has returned.
        val adLoader = AdLoader.Builder(this, resources.getString(R.string.natve_ad_templete))
                .forUnifiedNativeAd { unifiedNativeAd ->
                    val template33 = findViewById<TemplateView>(R.id.my_template33)
                    template33.setNativeAd(unifiedNativeAd)
                }.build()
        adLoader.loadAd(AdRequest.Builder().build())

        val btnNotNow=findViewById<Button>(R.id.btnNotNow)
        val smileIV=findViewById<ImageView>(R.id.smileIV)
        val smileTV=findViewById<TextView>(R.id.smileTV)
        val backbtnRU=findViewById<View>(R.id.backBtnRU)
        val rateUsBtn=findViewById<Button>(R.id.rateUs_btn)

        backbtnRU.setOnClickListener {
            finish()
        }

        val ratingView=findViewById<RatingBar>(R.id.ratingView)
        // fromUser is ignored, so the face also updates when the rating is changed from code.
        ratingView.onRatingBarChangeListener = object : RatingBar.OnRatingBarChangeListener{
            override fun onRatingChanged(ratingBar: RatingBar?, newRating: Float, fromUser: Boolean) {
                rating="Rating is :" + ratingBar!!.rating
                ratingStarValue=newRating
                // The first upper bound that matches wins, so a half-step like 2.5 shows the ok
                // face, and 0 falls into the terrible branch.
                when {
                    ratingBar.rating <= 1 -> {
                        smileIV.setBackgroundResource(R.drawable.terrible)
                        smileTV.text=resources.getString(R.string.terbl)
                    }
                    ratingBar.rating <= 2 -> {
                        smileIV.setBackgroundResource(R.drawable.bad)
                        smileTV.text=resources.getString(R.string.bad)
                    }
                    ratingBar.rating <= 3 -> {
                        smileIV.setBackgroundResource(R.drawable.oky)
                        smileTV.text=resources.getString(R.string.ok)
                    }
                    ratingBar.rating <= 4 -> {
                        smileIV.setBackgroundResource(R.drawable.good)
                        smileTV.text=resources.getString(R.string.good)
                    }
                    ratingBar.rating <= 5 -> {
                        smileIV.setBackgroundResource(R.drawable.great)
                        smileTV.text=resources.getString(R.string.gret)
                    }
                }
            }
        }
        // Ratings above 3 open the store listing, lower ones open a feedback e-mail
        rateUsBtn.setOnClickListener {
            // The comparison is strict, so 3.5 goes to the store while 3.0, or an untouched bar at
            // 0, goes to e-mail.
            if(ratingView.rating> 3)
            {
                val uri =
                    Uri.parse("https://play.google.com/store/apps/details?id=com.norlafen.clap.findphone")
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                // NO_HISTORY drops the store screen from the back stack once it is left, and
                // MULTIPLE_TASK with NEW_DOCUMENT starts it in a separate task.
                goToMarket.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                )
                try {
                    startActivity(goToMarket)
                } catch (e: ActivityNotFoundException) {
                    // If no app handles the direct view intent, the same listing URL is offered
                    // again through an untitled chooser, without the flags.
                    startActivity(
                        Intent.createChooser(Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.norlafen.clap.findphone")
                        ), null)
                    )
                }

            }
            else{
                val emailIntent = Intent(Intent.ACTION_SEND)
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
                // The subject carries the rating as a float, for example "Rating : 2.5".
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "CLAP To FIND PHONE Feedback Rating : " + ratingView.rating)
                emailIntent.putExtra(Intent.EXTRA_TEXT,"Hi developer, \n \n I rate your app CLAP TO FIND PHONE" +ratingView.rating)
                // The message/rfc822 type limits the chooser to apps that send e-mail.
                emailIntent.type = "message/rfc822"
                startActivity(Intent.createChooser(emailIntent, "Choose an Email:"))
            }
        }
        // Closing here stores nothing, so the chosen rating is lost.
        btnNotNow.setOnClickListener {
            finish()
        }
    }
}
