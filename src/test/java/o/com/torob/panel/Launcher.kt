/*
 * Prints a summary of the started screen and asserts nothing, so it passes whatever the values
 * are.
 */
package o.com.torob.panel

import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import o.com.torob.panel.database.PrefDao

/**
 * The README's start command (`mvn -q test -Dtest=Launcher`). Robolectric is the device here: it
 * creates App from the manifest and starts MainActivity as the launcher does. This prints what
 * the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val content = activity.findViewById<View>(android.R.id.content)
        // The shadow reports the last URL handed to the WebView; Robolectric fetches no page.
        println("loaded: ${shadowOf(activity.myWebView).lastLoadedUrl}")
        println("layout: " + if (content.layoutDirection == View.LAYOUT_DIRECTION_RTL) "right-to-left" else "left-to-right")
        println("channel id: ${PrefDao.get<String>("channel_id")}")
        // lastRequestedPermission is null when nothing was asked, and the safe calls then print
        // null instead of failing.
        println("permissions asked: ${shadowOf(activity).lastRequestedPermission?.requestedPermissions?.joinToString()}")
    }
}
