/*
 * Checks in one pass what launching the app sets up: the Application subclass with Hawk and Sentry
 * ready, a WebView with JavaScript, DOM storage and autoplay allowed, a right-to-left layout, a
 * camera permission request, one notification channel, and the inset handling at the Q SDK level.
 * Every step reuses the first activity, so later assertions depend on the state the earlier steps
 * left behind.
 */
package o.com.torob.panel

import android.Manifest
import android.app.NotificationManager
import android.os.Build
import android.view.View
import com.orhanobut.hawk.Hawk
import io.sentry.Sentry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import o.com.torob.panel.database.PrefDao

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun startOpensThePanelRightToLeftWithOneChannel() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        assertTrue(Hawk.isBuilt())
        assertTrue(Sentry.isEnabled())

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = activity.myWebView
        assertEquals("https://panel.example/o", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(webView.settings.domStorageEnabled)
        assertFalse(webView.settings.mediaPlaybackRequiresUserGesture)
        assertEquals(
            View.LAYOUT_DIRECTION_RTL,
            activity.findViewById<View>(android.R.id.content).layoutDirection
        )
        assertTrue(
            shadowOf(activity).lastRequestedPermission.requestedPermissions
                .contains(Manifest.permission.CAMERA)
        )

        val channelId = PrefDao.get<String>("channel_id")
        // A second launch must reuse the stored channel id: the manager still holds exactly one
        // channel and the stored value is unchanged.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val manager = activity.getSystemService(NotificationManager::class.java)
        assertEquals(listOf(channelId), manager.notificationChannels.map { it.id })
        assertEquals(channelId, PrefDao.get<String>("channel_id"))

        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is a static field shared by every test in the JVM. It is forced to Q only around
        // this call and restored in finally, even if handleInset throws.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.Q)
        try {
            handleInset(activity.window)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        // At Q, handleInset must leave the fullscreen-layout flag clear on the decor view; the
        // mask checks only that bit.
        assertEquals(0, activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }
}
