/*
 * Watches DownloadManager downloads by polling their status rather than by receiving a broadcast.
 * startPollingForDownload records a start time in a companion map shared by every instance, then
 * launches a main-thread coroutine that queries the download once a second. When the status turns
 * successful or failed, the loop hands off to handleDownloadComplete, which drops the map entry
 * and, on MainActivity, shows a Snackbar. A loop ends when its entry leaves the map, when five
 * minutes pass, or when stopAllPolling cancels the running loops and clears the map.
 * registerDownload only writes a start time and launches nothing.
 */
package o.com.torob.panel

import android.app.DownloadManager
import android.content.Context
import android.os.Environment
import android.util.Log
import com.google.android.material.snackbar.Snackbar
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class DownloadCompleteReceiver {
    companion object {
        /**
         * Maps a download id to the epoch millisecond its polling began; a poll loop keeps running
         * only while its id is still present here.
         */
        private val activeDownloads = mutableMapOf<Long, Long>()
        private const val POLLING_INTERVAL = 1000L
        /**
         * The main dispatcher lets the loop show Snackbars directly, and SupervisorJob keeps one
         * failing loop from cancelling the others.
         */
        private val pollingScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
        /**
         * 5 * 60 * 1000 = 300000 ms, or five minutes; at the 1000 ms interval that is about 300
         * status queries per download.
         */
        private const val MAX_POLLING_TIME = 5 * 60 * 1000L
    }

    /**
     * Re-queries the status itself instead of taking it from the caller; an empty cursor or any
     * other status does nothing except close the cursor.
     */
    private fun handleDownloadComplete(context: Context, downloadId: Long) {
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val c = downloadManager.query(DownloadManager.Query().setFilterById(downloadId))
        if (c.moveToFirst()) {
            val status = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
            val title = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE))
            when (status) {
                DownloadManager.STATUS_SUCCESSFUL -> {
                    activeDownloads.remove(downloadId)
                    val path =
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + "/${title}.pdf"
                    val file = File(path)
                    // Other contexts get no message, but the entry has already been removed, so
                    // polling still stops.
                    if (context is MainActivity) {
                        // An indefinite Snackbar stays on screen until the user taps the open
                        // action or dismisses it.
                        Snackbar.make(
                            context.findViewById(R.id.rootLayout),
                            context.getString(R.string.download_completed),
                            Snackbar.LENGTH_INDEFINITE
                        )
                            .setAction(context.getString(R.string.open)) {
                                Utils.openDownloadedFile(context, file)
                            }.show()
                    }
                }

                DownloadManager.STATUS_FAILED -> {
                    // Remove from polling
                    activeDownloads.remove(downloadId)
                    if (context is MainActivity) {
                        Snackbar.make(
                            context.findViewById(R.id.rootLayout),
                            context.getString(R.string.download_failed),
                            Snackbar.LENGTH_LONG
                        )
                            .show()
                    }
                }
            }
        }
        c.close()
    }

    fun startPollingForDownload(context: Context, downloadId: Long) {
        // This entry is what keeps the loop alive; calling again with the same id resets its start
        // time.
        activeDownloads[downloadId] = System.currentTimeMillis()
        pollingScope.launch {
            while (isActive) {
                // The entry disappears after completion, on timeout, or when stopAllPolling clears
                // the map, and any of these ends the loop here.
                val startTime = activeDownloads[downloadId] ?: break
                // Example: a poll started at 1000 ms stops at 301001 ms, because 300001 > 300000;
                // an elapsed time of exactly 300000 ms still polls once more.
                if (System.currentTimeMillis() - startTime > MAX_POLLING_TIME) {
                    activeDownloads.remove(downloadId)
                    Log.d("My log", "Stopped polling for download $downloadId (timeout)")
                    break
                }
                val downloadManager =
                    context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                val c = downloadManager.query(DownloadManager.Query().setFilterById(downloadId))
                // If the id is unknown and the cursor is empty, the loop simply waits and retries
                // until the timeout.
                if (c.moveToFirst()) {
                    val status =
                        c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                    // Pending, running and paused statuses fall through, so the cursor is closed
                    // and the loop waits another interval.
                    when (status) {
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            Log.d("My log", "Polling detected successful download: $downloadId")
                            handleDownloadComplete(context, downloadId)
                            // The cursor is closed here because break skips the close further
                            // down.
                            c.close()
                            break
                        }

                        DownloadManager.STATUS_FAILED -> {
                            Log.d("My log", "Polling detected failed download: $downloadId")
                            handleDownloadComplete(context, downloadId)
                            c.close()
                            break
                        }
                    }
                }
                c.close()
                // delay suspends the coroutine without blocking the main thread.
                delay(POLLING_INTERVAL)
            }
        }
    }

    fun registerDownload(downloadId: Long) {
        // Only records a start time; no loop is launched, so the entry stays until stopAllPolling
        // clears it or a poll for the same id removes it.
        activeDownloads[downloadId] = System.currentTimeMillis()
        Log.d("My log", "Registered download for polling: $downloadId")
    }

    fun stopAllPolling() {
        // Only the running polls are cancelled; the shared scope stays usable, so a later
        // startPollingForDownload on any instance still polls.
        pollingScope.coroutineContext.cancelChildren()
        activeDownloads.clear()
        Log.d("My log", "Stopped all polling")
    }
}
