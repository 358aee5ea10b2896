/*
 * Tests the alert test screen, the app's second launcher entry, which plays a chosen sound through
 * the `service` service and shows whether it is running. The screen is found through the package
 * manager and opened as a launcher would open it, and its sound-source buttons are driven by raw
 * touch events. stop_Btn both starts the alert and, once the service is reported as running, stops
 * it. The icon is read back by drawable resource id to tell the on and off states apart.
 */
package com.norlafen.clap.findphone.view.activities

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton

import com.norlafen.clap.findphone.MainActivity
import com.norlafen.clap.findphone.R
import com.norlafen.clap.findphone.rawSource
import com.norlafen.clap.findphone.model.service.service

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ClapToFindPhoneTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(250, 0) }
    }

    /** Opens the alert test screen as the launcher does: the MAIN/LAUNCHER entry of this package other than MainActivity. */
    @Suppress("UNCHECKED_CAST")
    private fun openFromLauncher(): Activity {
        // Limits the query to this package's launcher activities.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val entries = app.packageManager.queryIntentActivities(launcher, 0).map { it.activityInfo }
        // single fails unless there is exactly one launcher entry besides MainActivity.
        val entry = entries.single { it.name != MainActivity::class.java.name }
        assertEquals(app.getString(R.string.alert_test), entry.loadLabel(app.packageManager).toString())
        val intent = Intent(launcher).setClassName(entry.packageName, entry.name)
        // Builds whichever class the manifest names, using the same launcher intent.
        return Robolectric.buildActivity(Class.forName(entry.name) as Class<Activity>, intent).setup().get()
    }

    private fun tap(view: View) {
        // Sends a down event and then an up event instead of calling performClick, so the buttons
        // are reached through touch events.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
    }

    private fun stopIcon(screen: Activity) =
        shadowOf(screen.findViewById<ImageButton>(R.id.stop_Btn).drawable).createdFromResId

    /** Taps stop_Btn and runs the `service` that the tap starts. */
    private fun startAlert(screen: Activity): service {
        // A click here starts the alert. Robolectric only records the service start, so the test
        // runs the service itself with start id 1.
        screen.findViewById<View>(R.id.stop_Btn).performClick()
        val intent = shadowOf(app).nextStartedService
        assertEquals(service::class.java.name, intent.component!!.className)
        return Robolectric.buildService(service::class.java, intent).create().startCommand(0, 1).get()
    }

    @Test
    fun pickedRingtoneIsStoredPlayedInALoopAndStoppedByTheNextTap() {
        // Any content URI works here, since the picker's result is handed to the screen directly.
        val picked = Uri.parse("content://media/internal/audio/media/7")
        val screen = openFromLauncher()
        assertEquals(R.drawable.alert_on, stopIcon(screen))

        tap(screen.findViewById(R.id.fromPhone_Btn))
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.intent.action)
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked))
        // Clears the activities started so far, so the null check below sees only what the alert
        // starts.
        shadowOf(app).clearNextStartedActivities()

        val alert = startAlert(screen)
        assertEquals(DataSource.toDataSource(picked.toString()), shadowOf(alert.mp).dataSource)
        // 600 ms is more than twice the 250 ms sound, so the sound still playing shows that it
        // loops.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        assertTrue("the sound loops", alert.mp!!.isPlaying)
        assertNull("MainActivity is not brought forward", shadowOf(app).nextStartedActivity)
        // While the alert plays, the screen shows the animation and the alert_off icon.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.animation).visibility)
        assertEquals(R.drawable.alert_off, stopIcon(screen))

        val component = ComponentName(app, service::class.java)
        // Makes the screen see the service as running, which switches stop_Btn from starting it to
        // stopping it.
        val running = ActivityManager.RunningServiceInfo().apply { service = component }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(running))
        screen.findViewById<View>(R.id.stop_Btn).performClick()
        assertEquals(service::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // Stopping hides the animation with INVISIBLE and restores the alert_on icon.
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.animation).visibility)
        assertEquals(R.drawable.alert_on, stopIcon(screen))
    }

    @Test
    fun appDefaultChoicePlaysTheBundledSound() {
        val screen = openFromLauncher()
        // The app default choice plays the bundled sound1.
        tap(screen.findViewById(R.id.appDefaultBtn))

        val alert = startAlert(screen)
        assertEquals(rawSource(R.raw.sound1), shadowOf(alert.mp).dataSource)
        assertTrue(alert.mp!!.isPlaying)
    }
}
