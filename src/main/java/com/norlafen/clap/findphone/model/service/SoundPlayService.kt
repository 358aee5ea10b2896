/*
 * Plays an alert tone when a clap is reported and keeps a detection count that it shares with the
 * activity. onCreate prepares a default player and starts a repeating three-minute timer that
 * zeroes the shared count. It then reads the chosen tune from a small SQLite table. onStartCommand
 * raises the music volume, adds one to the count, swaps in a player for the chosen sound and
 * starts it, and opens StopBuzz when the count reaches two. The service ends through onCompletion,
 * onError or onLowMemory, or at once if nothing is playing.
 */
package com.norlafen.clap.findphone.model.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import com.norlafen.clap.findphone.R
import com.norlafen.clap.findphone.view.activities.ClapToFindPhone_ACT
import com.norlafen.clap.findphone.view.activities.StopBuzz

import java.util.Timer
import java.util.TimerTask

/**
 * Plays the alert for a detected clap and counts it in ClapToFindPhone_ACT.count. Each instance
 * handles one start command and stops itself once the alert has played.
 */
class SoundPlayService : Service(), MediaPlayer.OnPreparedListener,
    MediaPlayer.OnErrorListener,
    MediaPlayer.OnCompletionListener {
    /**
     * Created with sound1 in onCreate, then released and replaced by the chosen sound in
     * onStartCommand.
     */
    private var mPlayer: MediaPlayer? = null
    /**
     * onCreate sets this to false and the first start command sets it to true, so later commands
     * to the same instance neither play nor count.
     */
    private var mRunning = false
    var Music_db: SQLiteDatabase? = null
    /**
     * Set only when music_table has rows, parsed from the music column of the last row read.
     */
    var picked: Uri? = null
    /**
     * Holds "default" when the table is empty, otherwise the stored URI string; onStartCommand
     * uses it to choose between sound1 and picked.
     */
    var music_check: String? = null
    private var mcountDownTimer: CountDownTimer? = null
    var handler: Handler? = null
    var timer: Timer? = null
    var timerTask: TimerTask? = null

    companion object {
        @JvmField
        var countDownTimer: CountDownTimer? = null

        private const val TAG = "SoundPlayService"

    }

    /**
     * This is not a Service lifecycle callback, so only explicit callers reach it; it needs
     * mPlayer to be non-null.
     */
    fun onStop() {
        mPlayer!!.stop()
        mPlayer!!.release()
    }

    fun onPause() {
        mPlayer!!.stop()
        mPlayer!!.release()
    }

    /**
     * Releases whichever player is current, whether or not it has finished; the shared count and
     * timer are left running.
     */
    override fun onDestroy() {
        if (mPlayer != null) {
            mPlayer!!.stop()
            mPlayer!!.release()
        }
        Log.d(TAG, "SoundPlayService onDestroy")
        super.onDestroy()
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "SoundPlayService onCreate")
        mRunning = false
        // MediaPlayer.create returns a player that is already prepared, or null on failure, hence
        // the null check.
        mPlayer = MediaPlayer.create(this, R.raw.sound1)
        if (mPlayer != null) {
            mPlayer!!.setOnCompletionListener(this)
            mPlayer!!.setOnErrorListener(this)
            mPlayer!!.setOnPreparedListener(this)
        }
        try {
            // Resets the clap count every three minutes and restarts itself
            countDownTimer = object : CountDownTimer(180000, 1000) {
                // The one-second ticks do nothing; only the end of each 180000 ms cycle matters.
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    ClapToFindPhone_ACT.count = 0
                    if (countDownTimer != null) {
                        countDownTimer!!.start()
                    }
                }
            }.start()
        } catch (e: Exception) {
            // Returning here skips loading the tune choice, so music_check and picked stay null.
            return
        }



        try {
            Music_db = this.openOrCreateDatabase("Music_db", MODE_PRIVATE, null)
            // Creating the table first keeps the count query below from failing on a fresh
            // install.
            Music_db!!.execSQL("CREATE TABLE IF NOT EXISTS music_table(id TEXT,music TEXT);")
            val database = SQLiteDatabase.openDatabase(
                getDatabasePath("Music_db").path,
                null,
                SQLiteDatabase.OPEN_READWRITE
            )
            val c: Cursor = database.rawQuery("Select count(*) from music_table", null)
            if (c != null) {
                // count(*) yields exactly one row, so moving to the last row positions on it.
                c.moveToLast()
                val total = c.getInt(0)
                // Example: count 0 gives "default"; with 3 rows, column 1 of the last row that the
                // unordered select returns becomes the tune.
                if (total == 0) {
                    music_check = "default"
                } else {
                    val cur: Cursor = database.rawQuery("Select * from music_table", null)
                    cur.moveToLast()
                    music_check = cur.getString(1)
                    picked = Uri.parse(music_check)
                    cur.close()
                }
                c.close()
            } else {
                music_check = "default"
            }
            database.close()
            Music_db!!.close()
        } catch (e: Exception) {
            Toast.makeText(this@SoundPlayService, "Exception..!", Toast.LENGTH_SHORT).show()
            stopService(Intent(this, service::class.java))
        }
    }


    override fun onBind(arg0: Intent): IBinder? {
        return null
    }

    override fun onPrepared(player: MediaPlayer) {}
    /**
     * Stopping here leads to onDestroy, which releases this player.
     */
    override fun onCompletion(_mediaPlayer: MediaPlayer) {
        stopSelf()
    }

    /**
     * Returning false marks the error as unhandled, so MediaPlayer also calls onCompletion.
     */
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        Toast.makeText(applicationContext, "onError", Toast.LENGTH_SHORT).show()
        stopSelf()
        return false
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        if (!mRunning) {
            mRunning = true
            // Index 20 is an absolute step on STREAM_MUSIC, not a percentage; flags 0 shows no
            // volume UI.
            val mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val volume = 20

            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            // The count rises before the extra is checked, so a command with an unrecognised or
            // missing "data" value still counts.
            ClapToFindPhone_ACT.count++
            try {
                val state = intent.getStringExtra("data")
                // Any other value, including a missing extra, skips playback.
                if (TextUtils.equals(state, "start") || TextUtils.equals(state, "ONLY_CHECK_BAWA_G")) {
                    mPlayer?.release()
                    if (music_check.equals("default")) {
                        mPlayer = MediaPlayer.create(this, R.raw.sound1)
                    } else {
                        mPlayer = MediaPlayer.create(this, picked)
                    }
                    // The completion listener is attached so that the end of this tone stops the
                    // service.
                    mPlayer!!.setOnCompletionListener(this)
                    mPlayer!!.start()
                }
            } catch (e: Exception) {
                stopService(Intent(this, service::class.java))
            }
            // Example: the first clap brings the count to 1; a second clap within the same
            // three-minute window brings it to 2, so StopBuzz opens and the count returns to 0.
            // NEW_TASK is needed because a Service has no activity task.
            if(ClapToFindPhone_ACT.count == 2){
                var i = Intent(this, StopBuzz::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(i);
                ClapToFindPhone_ACT.count = 0

            }
            // While the alert plays, its end (onCompletion) stops the service instead.
            if (mPlayer?.isPlaying != true) stopSelf()

        }
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so intent is never null here.
        return START_REDELIVER_INTENT
    }

    override fun onLowMemory() {
        stopSelf()
    }


}
