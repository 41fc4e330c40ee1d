/*
 * Receives Firebase Cloud Messaging events, logs new tokens and turns messages that have a
 * notification title or body into a notification. Tapping that notification opens MainActivity.
 * The notification is posted on the channel ID that Utils.createChannel stored in PrefDao, with a
 * fixed notification ID.
 */
package o.com.torob.panel.notification

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import o.com.torob.panel.C
import o.com.torob.panel.MainActivity
import o.com.torob.panel.R
import o.com.torob.panel.database.PrefDao

class NotificationService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d("NotificationService", "onNewToken: $token")
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        Log.d("NotificationService", "onMessageReceived: ${message.data}")

        val title = message.notification?.title ?: ""
        val body = message.notification?.body ?: ""
        // A data-only message has no notification part, so both strings are empty and nothing is
        // shown.
        if (body.isEmpty() && title.isEmpty())
            return

        val mainIntent = Intent(this, MainActivity::class.java)

        // CLEAR_TOP brings a running MainActivity forward by removing the activities above it.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // From API 31, a PendingIntent must declare whether it is mutable or immutable.
        val pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE)

        val builder = NotificationCompat.Builder(this, PrefDao.get(C.CHANNEL_ID, ""))
            .setSmallIcon(R.drawable.ic_notification).setContentTitle(title)
            .setContentText(body).setAutoCancel(true).setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)

        // Because the ID is fixed at 0, each new message replaces the notification already shown.
        showNotification(this, builder.build(), 0)
    }


    private fun showNotification(context: Context?, notification: Notification?, notId: Int) {
        if (context == null || notification == null) {
            return
        }
        val notificationManager =
            context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        try {
            NotificationManagerCompat.from(context).notify(notId, notification)
        } catch (e: SecurityException) {
            // On SecurityException, it sets default lights and sound and posts again through the
            // platform NotificationManager.
            notification.defaults = Notification.DEFAULT_LIGHTS or Notification.DEFAULT_SOUND
            notificationManager.notify(notId, notification)
        }
    }


}
