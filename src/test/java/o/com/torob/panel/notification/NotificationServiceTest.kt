/*
 * Feeds data bundles straight into NotificationService.onMessageReceived and inspects what
 * NotificationManager received, with MainActivity started first. A message with a title and body
 * must post notification 0 on the stored channel. That notification cancels itself when tapped and
 * opens MainActivity. A message without a title or body posts nothing.
 */
package o.com.torob.panel.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import o.com.torob.panel.MainActivity
import o.com.torob.panel.R
import o.com.torob.panel.database.PrefDao

@RunWith(RobolectricTestRunner::class)
class NotificationServiceTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val manager = activity.getSystemService(NotificationManager::class.java)

    private fun receive(vararg fields: Pair<String, String>) {
        // Builds a fresh service for each message; create runs its onCreate before the call.
        val service = Robolectric.buildService(NotificationService::class.java).create().get()
        // Only string fields are put in, as RemoteMessage reads them from the bundle.
        val bundle = Bundle().apply { fields.forEach { putString(it.first, it.second) } }
        service.onMessageReceived(RemoteMessage(bundle))
    }

    @Test
    fun messageWithTitleAndBodyPostsNotificationThatOpensTheApp() {
        // The manifest must route the messaging event to this service and to no other.
        val declared = activity.packageManager.queryIntentServices(
            Intent("com.google.firebase.MESSAGING_EVENT").setPackage(activity.packageName), 0
        )
        assertEquals(NotificationService::class.java.name, declared.single().serviceInfo.name)

        // The gcm.n. keys are where RemoteMessage finds its notification part, so the title and
        // body come from there.
        receive("gcm.n.e" to "1", "gcm.n.title" to "سفارش جدید", "gcm.n.body" to "سفارش ۱۲")
        val notification = shadowOf(manager).getNotification(0)
        assertEquals(PrefDao.get<String>("channel_id"), notification.channelId)
        assertEquals(R.drawable.ic_notification, notification.smallIcon.resId)
        assertNotNull(activity.getDrawable(R.drawable.ic_notification))
        assertTrue(notification.flags and Notification.FLAG_AUTO_CANCEL != 0)
        // The saved intent is what the PendingIntent starts. CLEAR_TOP brings an existing
        // MainActivity forward instead of stacking another.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertTrue(tap.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }

    @Test
    fun messageWithoutTitleOrBodyShowsNothing() {
        // Other fields alone produce no notification.
        receive("gcm.n.e" to "1", "order" to "12")
        assertNull(shadowOf(manager).getNotification(0))
    }
}
