/*
 * Runs clap detection in the background. A VoiceRecordingThread is started and handed to a
 * VoiceDetectionThread, whose onSound callback sends a "start" command to SoundPlayService when
 * "enable_preference" is true. On Android O and later, onCreate posts a high-importance
 * notification and runs the service in the foreground with it. onStartCommand starts detection, or
 * for action "stop" tears it down and stops the service. Any stopService call made by this
 * service, including the one in onDestroy, first stops both threads.
 */
package com.norlafen.clap.findphone.model.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat

import com.norlafen.clap.findphone.MainActivity
import com.norlafen.clap.findphone.R
import com.norlafen.clap.findphone.model.helper.VoiceDetectionEnums
import com.norlafen.clap.findphone.model.helper.VoiceDetectionThread
import com.norlafen.clap.findphone.model.helper.VoiceRecordingThread
import com.norlafen.clap.findphone.model.utilities.SharedPreferenceUtils

class VoiceDetectService : Service(),
    VoiceDetectionThread.OnSoundListener {


    /**
     * Request code for the notification's PendingIntent; with FLAG_UPDATE_CURRENT, a later build
     * with the same code updates the existing intent's extras.
     */
    private val REQUEST_CODE = 30194
    private var mVoiceDetectionThread: VoiceDetectionThread? = null

    private var mVoiceRecordingThread: VoiceRecordingThread? = null
    /**
     * Assigned only on Android O and later, inside onCreate.
     */
    private var notificationManager: NotificationManager? = null
    private var notificationCompactBuilder: NotificationCompat.Builder? = null

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "VoiceDetectService onCreate")

        // Below Android O no notification is posted and the service never enters the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val activityIntent = Intent(this@VoiceDetectService, MainActivity::class.java)
            activityIntent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        or Intent.FLAG_ACTIVITY_NEW_TASK
                        or Intent.FLAG_ACTIVITY_CLEAR_TASK
            )

            var pendingIntent: PendingIntent? = null
            var stackBuilder: TaskStackBuilder? = null
            // Inside the O branch this check and the next one always pass, so stackBuilder is
            // non-null where the next block dereferences it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                stackBuilder =
                    TaskStackBuilder.create(this@VoiceDetectService)
                // Adds the back stack for the Intent (but not the Intent
                // itself)
                stackBuilder.addParentStack(MainActivity::class.java)

                // Adds the Intent that starts the Activity to the top of
                // the stack
                stackBuilder.addNextIntent(activityIntent)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                pendingIntent = stackBuilder!!.getPendingIntent(
                    REQUEST_CODE,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            }

            val largeIcon =
                BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher)
            val name: CharSequence =
                "NOTIFICATION_CHANNEL_NAME" // The user visible name of the channel.
            val importance =
                NotificationManager.IMPORTANCE_HIGH // The user visible importance of the channel.
            // The channel's lights and vibration must be configured before it is registered below.
            val notificationChannel = NotificationChannel(CHANNEL_ID, name, importance)

            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.RED
            notificationChannel.enableVibration(true)
            // The values alternate off and on durations in milliseconds, starting with off: 100 ms
            // off, then 200 ms on, and so on.
            notificationChannel.vibrationPattern =
                longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            // If CHANNEL_ID is already registered, the existing channel keeps its settings.
            notificationManager!!.createNotificationChannel(notificationChannel)


            val notification =
                NotificationCompat.Builder(this@VoiceDetectService, CHANNEL_ID)
                    .setContentTitle(applicationContext.resources.getString(R.string.ntfctnTitlStng))
                    .setContentText(applicationContext.resources.getString(R.string.ntfctnClpCntnt))
                    .setOngoing(true)

                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(largeIcon)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build()


            notificationManager!!.notify(NOTIFICATION_ID, notification)
            // It uses the same ID as notify, so the foreground notification replaces the posted
            // one rather than adding a second.
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    /**
     * Cancels the notification with the given ID through the manager of the context that is passed
     * in.
     */
    fun cancelNotification(ctx: Context, notifyId: Int) {
        val ns = Context.NOTIFICATION_SERVICE
        val nMgr = ctx.getSystemService(ns) as NotificationManager
        nMgr.cancel(notifyId)

    }

    /**
     * Needs notificationCompactBuilder to be assigned already; it adds the default notification
     * sound, a red accent and yellow lights blinking 1000 ms on and 300 ms off.
     */
    private fun getNotificationCompactBuilder(): NotificationCompat.Builder {
        return notificationCompactBuilder!!.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            ?.setColor(Color.RED)
            ?.setLights(Color.YELLOW, 1000, 300)!!
    }

    override fun onDestroy() {
        super.onDestroy()
        // This call goes through the override below, so the detection threads stop before
        // SoundPlayService is stopped.
        stopService(Intent(this@VoiceDetectService, SoundPlayService::class.java))
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            // An intent with no extras starts detection, as the companion startDetection sends, and
            // so does the null intent of a restart. With an "action" extra, only "start" or "stop"
            // do anything.
            intent.let {
                // If there are extras but no "action" key, the command does nothing.
                if (it?.extras != null) {
                    if (it.extras!!.containsKey("action")) {
                        Log.e("", "action : " + it.getStringExtra("action"))
                        if (it.getStringExtra("action") == "start") startDetection()
                        if (it.getStringExtra("action") == "stop") {
                            stopDetection()
                            // Ending the service leads to onDestroy, which also stops
                            // SoundPlayService.
                            stopSelf()
                        }
                    }
                } else {
                    startDetection()
                    Log.e("", "intent is null OR intent.getExtras() is null")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The base implementation returns START_STICKY, so after a kill the system restarts the
        // service with a null intent, which the else branch above handles.
        return super.onStartCommand(intent, flags, startId)
    }

    private fun startDetection() {
        Log.d(TAG, "Start Service startDetection!")
        try {
            // Stopping any earlier pair first means repeated start commands never leave two
            // recording threads running.
            stopDetection()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        mVoiceRecordingThread = VoiceRecordingThread()
        mVoiceRecordingThread!!.startRecording()


       // A missing preference and a stored "CLAP" both build the same CLAP detector.
       val type =
           SharedPreferenceUtils.getValue(applicationContext, "detection_type_preference")
        if (type == null) {
            mVoiceDetectionThread = VoiceDetectionThread(
                mVoiceRecordingThread!!,
                VoiceDetectionEnums.CLAP
            )
        }else if (type == VoiceDetectionEnums.CLAP.name) {
            mVoiceDetectionThread = VoiceDetectionThread(
                mVoiceRecordingThread!!,
                VoiceDetectionEnums.CLAP
            )

        }

        // The listener is attached before start so that the first detection reaches onSound.
        mVoiceDetectionThread!!.onSoundListener = this
        mVoiceDetectionThread!!.start()
    }

    /**
     * The override runs only for calls made through this service instance; the companion's
     * stopDetection calls stopService on the caller's context instead.
     */
    override fun stopService(name: Intent): Boolean {
        stopDetection()

        return super.stopService(name)
    }

    /**
     * Setting the references to null makes a second call do nothing, and clearing the listener
     * keeps a late callback from reaching this service.
     */
    fun stopDetection() {
        Log.d(TAG, "Stop Service stopDetection!")

        if (mVoiceDetectionThread != null) {
            mVoiceDetectionThread!!.stopDetection()
            mVoiceDetectionThread!!.onSoundListener = null
            mVoiceDetectionThread = null
        }

        if (mVoiceRecordingThread != null) {
            mVoiceRecordingThread!!.stopRecording()
            mVoiceRecordingThread = null
        }
    }

    override fun onSound(type: VoiceDetectionEnums) {
        val enable =
            SharedPreferenceUtils.getValue(
                applicationContext,
                "enable_preference"
            ).toBoolean()
        if (enable) {
            val serviceIntent = Intent(this, SoundPlayService::class.java)
            // "start" makes SoundPlayService play the stored tune, or sound1 when none is stored.
            serviceIntent.putExtra("data", "start")
            // Every clap sends a command, but each SoundPlayService instance acts only on the
            // first one it receives.
            startService(serviceIntent)
        }
    }


    companion object {
        private const val TAG = "VoiceDetectService"
        fun startDetection(context: Context) {
            // An intent with no extras, which onStartCommand treats as a request to start
            // detection.
            context.startService(Intent(context, VoiceDetectService::class.java))
        }

        fun stopDetection(context: Context) {
            context.stopService(Intent(context, VoiceDetectService::class.java))
        }

        private const val NOTIFICATION_CHANNEL_ID = "090078601"
        private const val CHANNEL_ID = "987654"
        /**
         * Public so that callers can pass it to cancelNotification.
         */
        const val NOTIFICATION_ID = 50419
    }
}
