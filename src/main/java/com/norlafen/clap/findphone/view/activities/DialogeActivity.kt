/*
 * Lets the user choose an alarm tone from six bundled sounds or from the phone's ringtone picker,
 * and previews a bundled sound whenever its radio button is clicked. onCreate restores the stored
 * "running_tone_id" into the radio buttons through setChecked. The click handlers either update
 * runningToneID and play a preview, or launch the picker, whose result onActivityResult stores
 * under "url_for_tone" while setting phoneTonePicked. Only the OK button writes the id back, and
 * the cancel, OK and back paths each restart MainActivity in a cleared task.
 */
package com.norlafen.clap.findphone.view.activities

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.norlafen.clap.findphone.MainActivity
import com.norlafen.clap.findphone.R
import com.norlafen.clap.findphone.model.utilities.SharedPreferenceUtils

class DialogeActivity : AppCompatActivity() {
    /**
     * Holds the one current preview player; playRingTone replaces it and onDestroy releases it.
     */
    var mediaPlayer: MediaPlayer? = null
    private var selectedRTtext: TextView? = null
    var radioGroup: RadioGroup? = null
    var radio1: RadioButton? = null
    var radio2: RadioButton? = null
    var radio3: RadioButton? = null
    var radio4: RadioButton? = null
    var radio5: RadioButton? = null
    var radio6: RadioButton? = null
    var radio7: RadioButton? = null

    /**
     * Starts as the stored id and becomes 1 to 6 when a bundled tone is clicked.
     */
    var runningToneID: Int = 0

    /**
     * True only after the picker returns a non-null URI; a click on any bundled tone resets it to
     * false.
     */
    var phoneTonePicked: Boolean = false

    companion object {
        /**
         * Request code used to match the picker's result in onActivityResult.
         */
        const val ALARM_RINGTONE_PICKED: Int = 1987
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mediaPlayer != null) {
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.alarm_tunes_dialog)
        // A VmPolicy built with no detections enabled, installed process-wide, replacing any VM
        // policy set earlier.
        val policy = StrictMode.VmPolicy.Builder().build()
        StrictMode.setVmPolicy(policy)
        val mAdView = findViewById<AdView>(R.id.adViewSo)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        selectedRTtext = findViewById<TextView>(R.id.fromPhoneRTtext)
        radioGroup = findViewById(R.id.radioGroup)
        radio1 = findViewById(R.id.radio1)
        radio2 = findViewById(R.id.radio2)
        radio3 = findViewById(R.id.radio3)
        radio4 = findViewById(R.id.radio4)
        radio5 = findViewById(R.id.radio5)
        radio6 = findViewById(R.id.radio6)
        radio7 = findViewById<RadioButton>(R.id.radio7)
        // Kept separately from setChecked's own reads so that OK saves the stored id unchanged
        // when no bundled tone was clicked.
        runningToneID = SharedPreferenceUtils.getIntValue(applicationContext, "running_tone_id")
        setChecked()

        // Radios 1 to 6 share this pattern, each with its own id and raw sound: clear the
        // phone-tone flag, uncheck radio7, record the id, then start the preview.
        radio1!!.setOnClickListener {
            phoneTonePicked=false
            radio7!!.isChecked = false
            runningToneID = 1
            playRingTone(R.raw.alarm_2_cr)
        }

        radio2!!.setOnClickListener {
            phoneTonePicked=false
            radio7!!.isChecked = false
            runningToneID = 2
            playRingTone(R.raw.alarm_3_cr)
        }

        radio3!!.setOnClickListener {
            phoneTonePicked=false
            radio7!!.isChecked = false
            runningToneID = 3
            playRingTone(R.raw.alarm_4_cr)
        }

        radio4!!.setOnClickListener {
            phoneTonePicked=false
            radio7!!.isChecked = false
            runningToneID = 4
            playRingTone(R.raw.alarm_sound1)
        }

        radio5!!.setOnClickListener {
            phoneTonePicked=false
            radio7!!.isChecked = false
            runningToneID = 5
            playRingTone(R.raw.alarm_sound2)
        }

        radio6!!.setOnClickListener {
            phoneTonePicked=false
            radio7!!.isChecked = false
            runningToneID = 6
            playRingTone(R.raw.alarm_sound3)
        }

        // Stops, but does not release, any preview; the player stays until the next playRingTone
        // call or onDestroy.
        radio7!!.setOnClickListener {
            if (mediaPlayer != null) {
                mediaPlayer?.stop()
            }

            // Left unchecked here; radio7 becomes checked only when onActivityResult receives a
            // non-null URI.
            radio7!!.isChecked = false


            doPickAlarmRingtone();
        }

        val cancelBtn = findViewById<View>(R.id.cancelBtn)
        // Saves no id, so "running_tone_id" keeps its old value, though "url_for_tone" may already
        // have been overwritten by onActivityResult.
        cancelBtn.setOnClickListener {
            if (mediaPlayer != null) {
                mediaPlayer?.stop()
            }


            val mainIntent = Intent(this@DialogeActivity, MainActivity::class.java)
            // CLEAR_TASK with NEW_TASK removes this activity from the task, so MainActivity starts
            // fresh and onDestroy releases the player.
            mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(mainIntent)

        }

        val finishBtn = findViewById<View>(R.id.okBtn)
        finishBtn.setOnClickListener {
            if (mediaPlayer != null) {
                mediaPlayer?.stop()
            }

            // 1111 marks a tone picked from the phone
            if (phoneTonePicked){
                SharedPreferenceUtils.saveInt(applicationContext,"running_tone_id",1111);
            }
            else{
            // runningToneID is 1 to 6 after a bundled tone is clicked, or the stored id if none
            // was clicked while this screen was open.
            SharedPreferenceUtils.saveInt(applicationContext, "running_tone_id", runningToneID)}
            val mainIntent = Intent(this@DialogeActivity, MainActivity::class.java)
            mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(mainIntent)
        }

    }

    override fun onBackPressed() {
        // super finishes this activity before MainActivity is started; the preview is not stopped
        // here, but onDestroy releases it.
        super.onBackPressed()
        val mainIntent = Intent(this@DialogeActivity, MainActivity::class.java)
        mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(mainIntent)
    }

    /**
     * tone is a raw resource id such as R.raw.alarm_sound1.
     */
    fun playRingTone(tone: Int) {
        // Stops, resets and releases the previous preview so that only one tone plays at a time.
        if (mediaPlayer != null) {
            mediaPlayer?.stop()
            mediaPlayer?.reset()
            mediaPlayer?.release()


        }

        // MediaPlayer.create returns null on failure; the field then stays null and the next call
        // skips the release block.
        mediaPlayer = MediaPlayer.create(applicationContext, tone)
        if (mediaPlayer != null) {
            mediaPlayer?.start()
        }
    }

   private fun doPickAlarmRingtone() {


        // Configures the ringtone-type picker to list the Default and Silent entries, with the
        // system default ringtone as both default and existing selection.
        val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true)
        // Always the system default rather than the stored "url_for_tone", so the picker opens on
        // the default whatever was chosen before.
        val existingUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingUri)
        startActivityForResult(intent, ALARM_RINGTONE_PICKED)



    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // data is dereferenced with !! only after RESULT_OK and the matching request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ALARM_RINGTONE_PICKED) {
                val pickedUri = data!!.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)

                // A cancelled picker or a null URI, as Silent gives, leaves the previous choice
                // and phoneTonePicked unchanged.
                if (pickedUri != null) {

                    // Written at once, before OK is pressed; cancel does not undo it.
                    SharedPreferenceUtils.save(this, "url_for_tone", pickedUri.toString())

                    // The title is read back through the stored string and shown in parentheses,
                    // e.g. "(Title)".
                    val selectedRingtone: Ringtone? = RingtoneManager.getRingtone(this, Uri.parse(SharedPreferenceUtils.getValue(this, "url_for_tone")))
                    if (selectedRingtone != null) {
                        selectedRTtext!!.text = "(" + selectedRingtone.getTitle(this) + ")"
                    }

                    // Clears radios 1 to 6 explicitly before checking radio7.
                    radio1!!.isChecked=false
                    radio2!!.isChecked=false
                    radio3!!.isChecked=false
                    radio4!!.isChecked=false
                    radio5!!.isChecked=false
                    radio6!!.isChecked=false
                    radio7!!.isChecked=true
                    // phoneTonePicked tells the OK button to save 1111 rather than runningToneID;
                    // any click on radios 1 to 6 sets it back to false.
                    phoneTonePicked=true;

                }

            }
        }


    }

    /**
     * Maps the stored id to a radio: 4 checks radio4, and 1111 checks radio7 and shows the title
     * from "url_for_tone". Any other value checks radio1 while runningToneID keeps that value, so
     * OK without a click saves it unchanged.
     */
    fun setChecked() {

        // Each branch reads the preference again instead of reusing runningToneID.
        if (SharedPreferenceUtils.getIntValue(applicationContext, "running_tone_id") == 1) {
            radio1!!.isChecked = true
        } else if (SharedPreferenceUtils.getIntValue(applicationContext, "running_tone_id") == 2) {
            radio2!!.isChecked = true
        } else if (SharedPreferenceUtils.getIntValue(applicationContext, "running_tone_id") == 3) {
            radio3!!.isChecked = true
        } else if (SharedPreferenceUtils.getIntValue(applicationContext, "running_tone_id") == 4) {
            radio4!!.isChecked = true
        } else if (SharedPreferenceUtils.getIntValue(applicationContext, "running_tone_id") == 5) {
            radio5!!.isChecked = true
        } else if (SharedPreferenceUtils.getIntValue(applicationContext, "running_tone_id") == 6) {
            radio6!!.isChecked = true
        } else if (SharedPreferenceUtils.getIntValue(applicationContext, "running_tone_id") == 1111) {
            radio1!!.isChecked=false
            radio2!!.isChecked=false
            radio3!!.isChecked=false
            radio4!!.isChecked=false
            radio5!!.isChecked=false
            radio6!!.isChecked=false
            radio7!!.isChecked=true
            val selectedRingtone: Ringtone? = RingtoneManager.getRingtone(this, Uri.parse(SharedPreferenceUtils.getValue(this, "url_for_tone")))
            if (selectedRingtone != null) {
                selectedRTtext!!.text = "(" + selectedRingtone.getTitle(this) + ")"
            }
        } else {
            radio1!!.isChecked = true
        }


    }
}
