/*
 * Lets the user arm or disarm the sound-playing service and choose which sound it plays. onCreate
 * opens Music_db, the same database the service reads, and sets the toggle icon and animation from
 * whether the service is already running. The toggle button either stops a running service or
 * starts it with the "nostart" extra. A system ringtone is chosen through the ringtone picker and
 * handled in onActivityResult, while the app-default choice writes the text "default" directly
 * from onTouch. Both paths store their choice under id "1" in music_table.
 */
package com.norlafen.clap.findphone.view.activities

import android.app.Activity
import android.app.ActivityManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.drawable.AnimationDrawable
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.norlafen.clap.findphone.R
import com.norlafen.clap.findphone.clapcontroller.ClapDetectionController
import com.norlafen.clap.findphone.model.service.service

class ClapToFindPhone_ACT : AppCompatActivity(), View.OnTouchListener {
    var fromPhoneBtn: LinearLayout? = null
    var appDefaultBtn: LinearLayout? = null
    var runnable_for_ad: Runnable? = null
    var stop: ImageButton? = null
    /**
     * Mirrors the service state on screen: 1 after the service is found or started, 0 after it is
     * stopped.
     */
    var check = 0
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity.
     */
    var handler = Handler()
    val controller: ClapDetectionController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.claptofindphone_activity)

        findViewById<View>(R.id.back_CTFP).setOnClickListener { onBackPressed() }


        // This handle stays open for the activity's lifetime so that the picker result and the
        // default button can write to it; onDestroy closes it.
        Music_db = openOrCreateDatabase("Music_db", Context.MODE_PRIVATE, null)
        // This is the same schema the service creates, so the table exists whichever side runs
        // first.
        Music_db!!.execSQL("CREATE TABLE IF NOT EXISTS music_table(id TEXT,music TEXT);")
        val imageView = findViewById<ImageView>(R.id.animation)
        val frameAnimation = imageView.drawable as AnimationDrawable
        fromPhoneBtn = findViewById<LinearLayout>(R.id.fromPhone_Btn)
        appDefaultBtn = findViewById<LinearLayout>(R.id.appDefaultBtn)
        // Touch listeners, rather than click listeners, let onTouch draw the pressed highlight
        // itself.
        fromPhoneBtn!!.setOnTouchListener(this)
        appDefaultBtn!!.setOnTouchListener(this)
        frameAnimation.stop()
        imageView.visibility = View.INVISIBLE
        stop = findViewById<ImageButton>(R.id.stop_Btn)

        // Querying the running services restores the correct icon when the screen is reopened
        // while the service is still playing.
        val check_for_startService = isMyServiceRunning(service::class.java)
        if (check_for_startService) {
            check = 1
            stop!!.setImageResource(R.drawable.alert_off)
            frameAnimation.start()
        } else {
            check = 0
            stop!!.setImageResource(R.drawable.alert_on)
        }

        stop!!.setOnClickListener {
            // The state is checked again on each tap, because the service can stop itself, for
            // example from the catch block in its onStart.
            val check_service = isMyServiceRunning(service::class.java)

            if (check_service) {
                frameAnimation.stop()
                imageView.visibility = View.INVISIBLE
                // stopService leads to the service's onDestroy, which stops and releases its
                // player.
                stopService(Intent(this@ClapToFindPhone_ACT, service::class.java))
                stop!!.setImageResource(R.drawable.alert_on)
                check = 0
                runnable_for_ad?.let { handler.removeCallbacks(it) } //cancel pending ad callback
            } else if (!check_service) {
                imageView.visibility = View.VISIBLE
                frameAnimation.start()
                val intent = Intent(this@ClapToFindPhone_ACT, service::class.java)
                // "nostart" makes the service play without launching MainActivity.
                intent.putExtra("data", "nostart")
                startService(intent)
                stop!!.setImageResource(R.drawable.alert_off)
                check = 1
            }
        }


    }


    override fun onDestroy() {
        super.onDestroy()
        Music_db?.close()
    }

    //methode used to check the weather service is running or not.
    private fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The loop variable shadows the service class name; service.service is each running
        // entry's ComponentName, matched here by fully qualified class name.
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }


    var Music_db: SQLiteDatabase? = null
    private fun doPickAlarmRingtone() {
        // Opens the system ringtone picker with the default ringtone preselected and the Default
        // and Silent entries shown; the answer comes back under ALARM_RINGTONE_PICKED.
        val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true)
        //Allow user RINGTONE for pick
        val ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtoneUri)
        startActivityForResult(intent, ALARM_RINGTONE_PICKED)
    }

    // PickRingtones
    fun PickRingtones() {
        // Same picker as doPickAlarmRingtone but under RINGTONE_PICKED, while onActivityResult
        // acts only on ALARM_RINGTONE_PICKED.
        val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true)
        val ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtoneUri)
        startActivityForResult(intent, RINGTONE_PICKED)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = preferences.edit()

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ALARM_RINGTONE_PICKED) {
                // Picking Silent returns a null URI, which shows the not-picked toast and leaves
                // the stored choice unchanged.
                val uri = data!!.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
                if (uri == null) {
                    Toast.makeText(this@ClapToFindPhone_ACT, R.string.notpickedString, Toast.LENGTH_SHORT).show()
                } else {
                    val cv = ContentValues()
                    cv.put("id", "1")
                    cv.put("music", uri.toString())
                    // Only a -1 from the insert leads to updating the row with id 1; a successful
                    // insert adds a row, and the service takes its choice from the last row it
                    // reads.
                    if (Music_db!!.insertWithOnConflict("music_table", null, cv, SQLiteDatabase.CONFLICT_IGNORE).toInt() == -1) {
                        Music_db!!.update("music_table", cv, "id ="+"1", null)
                    }

                    Toast.makeText(applicationContext, R.string.applicationalarmselectedString, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    //Detect touch event from custom layout.
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Each button gets the highlight on ACTION_DOWN and loses it on ACTION_UP or
        // ACTION_CANCEL; only ACTION_UP acts, so a gesture cancelled by the system selects
        // nothing.
        when (v.id) {
            R.id.fromPhone_Btn -> when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Assigning background calls View.setBackground, which needs API 16, hence the
                    // JELLY_BEAN check around each background change.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fromPhoneBtn!!.background = resources.getDrawable(R.drawable.black_selector)
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fromPhoneBtn!!.background = null
                    }
                    doPickAlarmRingtone()
                }
                MotionEvent.ACTION_CANCEL -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fromPhoneBtn!!.background = null
                    }
                }
                else -> {
                }
            }
            R.id.appDefaultBtn -> when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        appDefaultBtn!!.background = resources.getDrawable(R.drawable.black_selector)
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        appDefaultBtn!!.background = null
                    }
                    val cv = ContentValues()
                    cv.put("id", "1")
                    // The literal "default" is what the service compares against to play its
                    // bundled sound instead of a URI.
                    cv.put("music", "default")
                    if (Music_db!!.insertWithOnConflict("music_table", null, cv, SQLiteDatabase.CONFLICT_IGNORE).toInt() == -1) {
                        Music_db!!.update("music_table", cv, "id ="+"1", null)
                    }

                    Toast.makeText(applicationContext, R.string.applicationdefaultalarmselectedString, Toast.LENGTH_SHORT).show()
                }
                MotionEvent.ACTION_CANCEL -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        appDefaultBtn!!.background = null
                    }
                }
            }
        }
        // Returning true consumes every event, including ACTION_DOWN, which keeps the later
        // ACTION_UP and ACTION_CANCEL events coming to this listener.
        return true
    }

    companion object {
        /**
         * Request codes for the two picker launches; onActivityResult tells the results apart by
         * these values.
         */
        private const val ALARM_RINGTONE_PICKED = 3
        private const val RINGTONE_PICKED = 1
        @JvmField
        var count = 0
        var isFirst : Boolean = false
    }
}
