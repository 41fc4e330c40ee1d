/*
 * Exercises the WebViewClient that MainActivity installs. It checks which clicked links leave the
 * app through an intent and which load in place, and how bill links become DownloadManager
 * downloads whose status shows in a snackbar. Robolectric's DownloadManager shadow lets a test set
 * each request's status, and idling the main looper lets the activity react. Each test starts from
 * a fresh resumed activity built in a field.
 */
package o.com.torob.panel

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.webkit.WebResourceRequest
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MyWebViewClientTest {
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    /**
     * A getter, so it always returns the controller's current activity.
     */
    private val activity get() = controller.get()

    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * true means the client handled the URL itself; false leaves the WebView to load it.
     */
    private fun click(screen: MainActivity, url: String, mainFrame: Boolean = true) =
        screen.myWebView.webViewClient.shouldOverrideUrlLoading(screen.myWebView, request(url, mainFrame))

    private fun nextStarted(): Intent? = shadowOf(activity).nextStartedActivity

    private fun snackbarText(screen: MainActivity): String {
        // Two seconds of simulated time let posted status checks and snackbar updates run before
        // the text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return screen.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString()
    }

    /** Clicks a bill link on the screen and gives the download the status that DownloadManager reports. */
    private fun downloadBill(screen: MainActivity, status: Int, host: String = C.HOST) {
        assertTrue(click(screen, "https://$host/offline-shop/export-bill/7"))
        val manager = shadowOf(screen.getSystemService(DownloadManager::class.java))
        // Request ids start at 0, so the newest is requestCount - 1; after one click that is id 0.
        shadowOf(manager.getRequest(manager.requestCount - 1L)).setStatus(status)
    }

    @Test
    fun linksOpenOutsideOrLoadInPlace() {
        nextStarted() // the permission request
        // A tel link opens the dialer and also reloads the page once.
        assertTrue(click(activity, "tel:02112345678"))
        assertEquals(Intent.ACTION_DIAL, nextStarted()!!.action)
        assertEquals(1, shadowOf(activity.myWebView).reloadInvocations)

        assertTrue(click(activity, "https://wa.me/989121234567"))
        assertEquals(Uri.parse("https://wa.me/989121234567"), nextStarted()!!.data)

        assertTrue(click(activity, "https://other.example/page"))
        assertEquals(Intent.ACTION_VIEW, nextStarted()!!.action)
        // A URL without a scheme is opened with http added in front.
        assertTrue(click(activity, "other.example/page"))
        assertEquals(Uri.parse("http://other.example/page"), nextStarted()!!.data)

        // The bill path downloads only on the app's own hosts. Elsewhere it opens outside the app
        // and DownloadManager gets no request.
        assertTrue(click(activity, "https://other.example/offline-shop/export-bill/7"))
        assertEquals(Uri.parse("https://other.example/offline-shop/export-bill/7"), nextStarted()!!.data)
        assertEquals(0, shadowOf(activity.getSystemService(DownloadManager::class.java)).requestCount)

        // Panel pages in the main frame stay in the WebView, and so do subframe URLs even on
        // another host.
        assertFalse(click(activity, "https://panel.example/o/orders"))
        assertFalse(click(activity, "https://other.example/frame", mainFrame = false))

        // When no browser resolves, openUrl shows a toast instead of throwing.
        shadowOf(activity.application).checkActivities(true)
        Utils.openUrl(activity, "https://other.example/page")
        assertEquals(activity.getString(R.string.noBrowserError), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun billDownloadCompletesAndOpensThePdf() {
        // Gives the shadow a public directory to return, which the download request's destination
        // uses here.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        downloadBill(activity, DownloadManager.STATUS_PENDING)
        val manager = shadowOf(activity.getSystemService(DownloadManager::class.java))
        val request = shadowOf(manager.getRequest(0))
        assertEquals(activity.getString(R.string.factor), request.title)
        // The request carries exactly one header, and it is named Cookie.
        assertEquals("Cookie", request.requestHeaders.single().first)
        assertEquals(activity.getString(R.string.downloading_file), snackbarText(activity))

        request.setStatus(DownloadManager.STATUS_SUCCESSFUL)
        assertEquals(activity.getString(R.string.download_completed), snackbarText(activity))
        // Drains the permission request launched at startup, so the next intent read is the one
        // the snackbar action starts.
        nextStarted()
        activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_action).performClick()
        val view = nextStarted()!!
        assertEquals("application/pdf", view.type)
        // The PDF is opened through a FileProvider content URI: the downloads path, then the
        // URI-encoded factor title plus .pdf.
        assertEquals("content://o.com.sample.panel.fileprovider/downloads/" + Uri.encode(activity.getString(R.string.factor)) + ".pdf", view.data.toString())
    }

    @Test
    fun failedDownloadSaysSo() {
        // The API host counts as an own host too, so its bill link also downloads.
        downloadBill(activity, DownloadManager.STATUS_FAILED, C.API_HOST)
        assertEquals(activity.getString(R.string.download_failed), snackbarText(activity))
    }

    @Test
    fun downloadFromALaterScreenIsStillFollowed() {
        // The first screen is fully destroyed before the second starts, so following the download
        // must not depend on it.
        controller.pause().stop().destroy()
        val later = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        downloadBill(later, DownloadManager.STATUS_SUCCESSFUL)
        assertEquals(later.getString(R.string.download_completed), snackbarText(later))
    }
}
