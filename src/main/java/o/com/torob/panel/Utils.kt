/*
 * Provides helpers that the app's activities and services call: a one-time notification channel
 * whose ID is kept in PrefDao, URIs from a file-chooser result, opening links, and downloading and
 * opening PDFs. Downloads go through the system DownloadManager and carry the WebView's cookies
 * for the API host. When the caller is MainActivity, its receiver gets the download ID and polls
 * for completion. NotificationService builds its notifications on the channel ID that
 * createChannel stores.
 */
package o.com.torob.panel

import android.app.Activity
import android.app.DownloadManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.widget.Toast

import androidx.core.content.FileProvider

import com.google.android.material.snackbar.Snackbar

import java.io.File
import java.util.UUID

import o.com.torob.panel.database.PrefDao

class Utils {
    companion object {


        // Create notification channel for version 26 and above
        fun createChannel(context: Context) {
            // Notification channels exist only from API 26, so on older versions this does
            // nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A stored ID means a channel was already made, so returning here keeps one
                // channel rather than adding another on every call.
                if (PrefDao.get(C.CHANNEL_ID, "").isNotEmpty()) return
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val name = context.getString(R.string.channel_name)
                val description = context.getString(R.string.channel_description)
                // The random UUID suffix makes the ID unique but impossible to rebuild, so it is
                // saved below for reuse.
                val NOTIFICATION_CHANNEL_ID = name + UUID.randomUUID()
                val mChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance)
                mChannel.description = description
                mChannel.enableVibration(true)
                mChannel.enableLights(true)
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(mChannel)
                // This is saved only after the channel has been created.
                PrefDao.put(C.CHANNEL_ID, NOTIFICATION_CHANNEL_ID)
            }
        }


        /**
         * Returns every ClipData item when several files were picked, falls back to
         * WebChromeClient's single-result parsing otherwise, and returns null when the result is
         * not RESULT_OK.
         */
        fun handleMultipleFiles(resultCode: Int, data: Intent?): Array<Uri>? {

            if (resultCode == Activity.RESULT_OK) {
                val clipData = data?.clipData

                if (clipData != null) { // multiple files
                    // For example, three picked files give itemCount 3 and an array of those three
                    // URIs.
                    val multipleFiles = Array(clipData.itemCount) { i ->
                        clipData.getItemAt(i).uri
                    }
                    return multipleFiles
                } else { // single file
                    return WebChromeClient.FileChooserParams.parseResult(resultCode, data)
                }
            }
            return null

        }


        fun openUrl(context: Context, url: String) {
            val fullUrl =
                if (Uri.parse(url).scheme == null)
                    "http://$url"
                else
                    url
            try {
                val openURL = Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl))
                openURL.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(openURL)
            } catch (anfe: ActivityNotFoundException) {
                // If no app can handle the URL, the user sees a toast instead of a crash.
                Toast.makeText(
                    context,
                    context.getString(R.string.noBrowserError), Toast.LENGTH_LONG
                ).show()
                anfe.printStackTrace()
            }
        }


        fun downloadPdf(context: Context, url: String, fileName: String) {
            // DownloadManager makes its own request outside the WebView, so the WebView's cookies
            // for the API host are copied into a Cookie header.
            val cookies = CookieManager.getInstance().getCookie("https://${C.API_HOST}")

            val request = DownloadManager.Request(Uri.parse(url))
            request.setTitle(fileName)
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            request.addRequestHeader("Cookie", cookies)
            // Saves to the public Downloads folder, so "report" becomes report.pdf.
            request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                "$fileName.pdf"
            )

            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val downloadId = downloadManager.enqueue(request)

            // Register the download with the receiver and start polling
            if (context is MainActivity) {
                // The ID from enqueue ties the receiver and the polling to this one download; from
                // any other context the download runs untracked.
                context.downloadCompleteReceiver.registerDownload(downloadId)
                context.downloadCompleteReceiver.startPollingForDownload(context, downloadId)
            }

            if (context is Activity) {
                val rootView = context.findViewById<View>(R.id.rootLayout)

                Snackbar.make(
                    rootView,
                    context.getString(R.string.downloading_file),
                    Snackbar.LENGTH_INDEFINITE
                )
                    .show()
            }
        }


        fun openDownloadedFile(context: Context, file: File) {
            try {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    // The authority must match the FileProvider declared as
                    // packageName.fileprovider. getUriForFile throws IllegalArgumentException for
                    // a file outside its configured paths, and the catch below turns that into the
                    // toast.
                    val uri = FileProvider.getUriForFile(
                        context,
                        "${context.packageName}.fileprovider",
                        file
                    )
                    setDataAndType(uri, "application/pdf")
                    // This gives the viewer read access to the content URI.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                context.startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(
                    context,
                    context.getString(R.string.no_PDF_viewer_found),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

    }


}
