/*
 * Plays an alarm sound when started and keeps repeating it until the service is destroyed. Each
 * start reads the sound choice from music_table in the Music_db database, which the ringtone
 * screen writes. The music column of the last row holds either a content URI or the text
 * "default", and "default" selects the bundled raw sound. The "data" extra picks the mode: "start"
 * plays the sound and also brings MainActivity forward, while "nostart" only plays it. onDestroy
 * stops and releases the single MediaPlayer held in mp.
 */
package com.norlafen.clap.findphone.model.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import com.norlafen.clap.findphone.MainActivity
import com.norlafen.clap.findphone.R

class service : Service() {
    /**
     * The one player shared by onStart and onDestroy; it is null until a recognised start request
     * creates it, and null again after teardown.
     */
    var mp: MediaPlayer? = null
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Teardown runs inside a try, so a service stopped before any player existed, while mp is
     * still null, ends quietly.
     */
    override fun onDestroy() {
        try {
            mp!!.stop()
            mp!!.release()
            mp = null
        } catch (e: Exception) {
        }
    }


    var picked: Uri? = null
    var Music_db: SQLiteDatabase? = null
    var music_check: String? = null
     override fun onStart(intent: Intent, startid: Int) {
        try {


            //---------to get music details from database----------------------------
            Music_db = openOrCreateDatabase("Music_db", Context.MODE_PRIVATE, null)
            // Creating the table first lets the count query below succeed on a fresh install where
            // nothing has been saved yet.
            Music_db!!.execSQL("CREATE TABLE IF NOT EXISTS music_table(id TEXT,music TEXT);")
            val mycon = SQLiteDatabase.openDatabase(getDatabasePath("Music_db").path, null, Context.MODE_PRIVATE)
            val myCursor = mycon.rawQuery("Select count(*) from music_table", null)
            if (myCursor != null) {
                // count(*) returns exactly one row, so moving to it gives the row count; a count
                // of zero means the built-in sound.
                myCursor.moveToLast()
                val count = myCursor.getInt(0)
                if (count != 0) {
                    val mycur = mycon.rawQuery("Select * from music_table", null)
                    // Each saved choice may add a row, so the last row the query returns is taken
                    // as the current one; a stored "default" goes into music_check and selects the
                    // raw sound below.
                    mycur.moveToLast()
                    val uri = mycur.getString(1)
                    music_check = uri
                    picked = Uri.parse(uri)
                    mycur.close()
                } else {
                    music_check = "default"
                }
                myCursor.close()
            } else {
                music_check = "default"
            }
            mycon.close()
            Music_db!!.close()


            //---------------------------------------------------------------------
            val state = intent.getStringExtra("data")
            // TextUtils.equals treats a missing extra (null) as unequal to both mode strings.
            if (TextUtils.equals(state, "start")) {
                if (music_check == "default") {
                    mp = MediaPlayer.create(this, R.raw.sound1)
                } else {
                    mp = MediaPlayer.create(this, picked)
                }
                val audio = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                // Flag 0 sets the music stream to index 20 without showing the system volume UI.
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, 20, 0)
                if (mp != null) {
                    mp!!.start()
                }
                val mainIntent = Intent(this, MainActivity::class.java)
                // A service has no task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(mainIntent)
            } else if (TextUtils.equals(state, "nostart")) {
                if (music_check == "default") {
                    mp = MediaPlayer.create(this, R.raw.sound1)
                } else {
                    mp = MediaPlayer.create(this, picked)
                }
                val audio = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, 20, 0)
                if (mp != null) {
                    mp!!.start()
                }
            }
            // Restarting the player each time it finishes makes the sound repeat until onDestroy
            // stops it.
            mp!!.setOnCompletionListener { player ->
                Log.d("* music eneded*", "nothing")
                player.start()
            }
        } catch (e: Exception) {
            // Any failure while reading the choice or preparing playback shows a toast and asks
            // the system to stop this same service.
            Toast.makeText(this@service, "Exception..!", Toast.LENGTH_SHORT).show()
            stopService(Intent(this@service, service::class.java))
        }
    }


    companion object {
        private val TAG = "MyService"
    }
}
