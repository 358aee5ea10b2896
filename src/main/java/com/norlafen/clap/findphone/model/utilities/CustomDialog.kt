/*
 * Shows a modal dialog whose three buttons exit the app, open the rating screen, or close the
 * dialog. It also holds a helper that opens a URI in a viewer app.
 */
package com.norlafen.clap.findphone.model.utilities

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.Window
import android.widget.Button

import com.norlafen.clap.findphone.MainActivity
import com.norlafen.clap.findphone.R
import com.norlafen.clap.findphone.view.activities.RateUsAct

class CustomDialog : MainActivity() {
    fun showDialog(activity: Activity) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog is not cancelable, so back presses and outside taps do nothing and the user
        // must press one of the buttons.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog)
        val okBtn = dialog.findViewById<Button>(R.id.okBtn)
        // System.exit(0) ends the whole process at once, without finishing activities.
        okBtn.setOnClickListener { System.exit(0) }
        val rateBtn = dialog.findViewById<Button>(R.id.rateBtn)
        rateBtn.setOnClickListener {
            val i=Intent(activity,RateUsAct::class.java)
            // The dialog is not dismissed here, so it stays open behind the rating screen.
            activity.startActivity(i)

        }

        val cancelBtn = dialog.findViewById<Button>(R.id.cancelBtn)
        cancelBtn.setOnClickListener { dialog.dismiss() }
        // An exception from show is printed and otherwise ignored, and the dialog does not appear.
        try {
            dialog.show()
        }
        catch (ex:Exception){
            ex.printStackTrace()
        }

    }

    //  Opens a URI, retrying with a plain view intent if no activity is found
    private fun openUri(uriString: String) {
        val uri = Uri.parse(uriString)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            applicationContext.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // The retry drops the extra flags; if it also fails, the exception reaches the caller.
            applicationContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uriString)))
        }

    }
}
