/*
 * Covers the main screen's option menu and exit dialog, and the rate and more-apps screens they
 * lead to. choose opens the popup from optionMenu and fires an item by its id, as a tap on it
 * would. nextScreen pops the class name of the next started activity, or null if there is none.
 * Each screen is built fresh and its buttons are clicked, with outcomes read from the intents they
 * start.
 */
package com.norlafen.clap.findphone

import android.content.Intent
import android.view.View
import android.widget.RatingBar
import android.widget.TextView

import com.norlafen.clap.findphone.view.activities.RateUsAct

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class MenuAndScreensTest {

    private fun choose(main: MainActivity, itemId: Int) {
        main.findViewById<View>(R.id.optionMenu).performClick()
        // The click must show the popup first; getLatestPopupMenu then returns the one just shown.
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(itemId, 0)
    }

    private fun nextScreen(activity: android.app.Activity): String? =
        shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun menuItemsOpenTheirScreens() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        choose(main, R.id.rateus)
        assertEquals(RateUsAct::class.java.name, nextScreen(main))

        // With an interstitial loaded, more apps records adValue 1. InterstitialFullScreenCallback
        // reads that value to open More_Apps once the ad is dismissed or fails to show.
        assertNotNull("the stand-in's interstitial is loaded", main.interstitialAds)
        choose(main, R.id.moreapps)
        assertEquals(1, main.adValue)
        assertEquals(More_Apps::class.java.name, nextScreen(main))

        // With no interstitial, more apps still opens More_Apps.
        main.interstitialAds = null
        choose(main, R.id.moreapps)
        assertEquals(More_Apps::class.java.name, nextScreen(main))

        choose(main, R.id.exit)
        // The exit item shows a dialog, which is recognised by the okBtn found in it.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.okBtn))
    }

    @Test
    fun exitDialogFromBackRatesOrCancels() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Back opens the exit dialog instead of leaving.
        main.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)

        dialog.findViewById<View>(R.id.rateBtn).performClick()
        assertEquals(RateUsAct::class.java.name, nextScreen(main))
        dialog.findViewById<View>(R.id.cancelBtn).performClick()
        // Dismissal is checked only after the main looper has been idled.
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun rateUsShowsTheFaceAndSendsFeedbackOrOpensTheStore() {
        val rate = Robolectric.buildActivity(RateUsAct::class.java).setup().get()
        assertEquals(View.VISIBLE, rate.findViewById<View>(R.id.my_template33).visibility)
        val stars = rate.findViewById<RatingBar>(R.id.ratingView)
        val label = rate.findViewById<TextView>(R.id.smileTV)

        // Two stars show the bad text and face. Rating then sends feedback by mail through a
        // chooser, with the rating written as a float in the subject, 2.0 here.
        stars.rating = 2f
        assertEquals(rate.getString(R.string.bad), label.text.toString())
        assertEquals(R.drawable.bad, shadowOf(rate.findViewById<View>(R.id.smileIV).background).createdFromResId)
        rate.findViewById<View>(R.id.rateUs_btn).performClick()
        val chooser = shadowOf(rate).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("CLAP To FIND PHONE Feedback Rating : 2.0", mail.getStringExtra(Intent.EXTRA_SUBJECT))

        // Five stars show the gret text and send the user to the app's store page instead.
        stars.rating = 5f
        assertEquals(rate.getString(R.string.gret), label.text.toString())
        rate.findViewById<View>(R.id.rateUs_btn).performClick()
        val store = shadowOf(rate).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.norlafen.clap.findphone", store.dataString)

        // Not now finishes the screen.
        rate.findViewById<View>(R.id.btnNotNow).performClick()
        assertTrue(rate.isFinishing)
    }

    @Test
    fun moreAppsOpensStorePagesAndGoesBackToTheMainScreen() {
        val more = Robolectric.buildActivity(More_Apps::class.java).setup().get()
        assertEquals(View.VISIBLE, more.findViewById<View>(R.id.my_template2).visibility)

        // Each entry opens a store page for its app through a view intent.
        more.findViewById<View>(R.id.texopicGP).performClick()
        assertEquals("https://play.google.com/store/apps/details?id=com.example.appseven", shadowOf(more).nextStartedActivity.dataString)

        more.findViewById<View>(R.id.backBtn).performClick()
        val back = shadowOf(more).nextStartedActivity
        assertEquals(MainActivity::class.java.name, back.component!!.className)
        // NEW_TASK together with CLEAR_TASK makes MainActivity the only screen in a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, back.flags)
    }
}
