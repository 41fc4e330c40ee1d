/*
 * Drives MainActivity's WebChromeClient and key handling directly under Robolectric. It covers
 * file uploads through a pending ValueCallback, page permission grants, back navigation through
 * WebView history, and crash reports sent to a local HTTP server. JUnit creates a new instance per
 * test and the fields build the activity, so each test gets a fresh activity. The file chooser is
 * faked by taking the next launch-for-result and feeding a result back, which reaches the
 * activity's onActivityResult.
 */
package o.com.torob.panel

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import com.sun.net.httpserver.HttpServer
import io.sentry.Sentry
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The device's WebView provider answers parseResult on a device; Robolectric has none. */
@Implements(WebChromeClient.FileChooserParams::class)
class ShadowFileChooserParams {
    companion object {
        /**
         * JvmStatic puts parseResult on the class as a static method, like the method it shadows.
         * RESULT_OK with an intent whose data is uri a gives an array holding only a. A cancelled
         * result or missing data gives null, and ClipData is never read.
         */
        @JvmStatic
        @Implementation
        fun parseResult(resultCode: Int, data: Intent?): Array<Uri>? =
            data?.data?.takeIf { resultCode == Activity.RESULT_OK }?.let { arrayOf(it) }
    }
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Built in a field initializer, so every test method starts from a newly created, resumed
     * activity.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val webView = activity.myWebView
    /**
     * This is the client the activity installed on its WebView; tests call its callbacks as the
     * WebView would.
     */
    private val chrome = shadowOf(webView).webChromeClient
    private val a = Uri.parse("content://media/1")
    private val b = Uri.parse("content://media/2")

    /**
     * Multi-select params whose createIntent asks for any content type; pick later expects a
     * GET_CONTENT launch.
     */
    private val params = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN_MULTIPLE
        override fun getAcceptTypes() = arrayOf("*/*")
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
    }

    /** Opens the chooser for a page request, and returns what the page is answered. */
    private fun choose(): MutableList<Array<Uri>?> {
        val answers = mutableListOf<Array<Uri>?>()
        // onShowFileChooser must return true to claim the request. The list stays empty until a
        // result, or a newer chooser, answers the callback.
        assertTrue(chrome.onShowFileChooser(webView, ValueCallback { answers.add(it) }, params))
        return answers
    }

    private fun pick(resultCode: Int, data: Intent?) {
        // Takes the oldest unconsumed launch-for-result, so earlier launches must be drained
        // first.
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.action)
        // receiveResult matches the intent to its request code and calls onActivityResult, as the
        // system would after the chooser closes.
        shadowOf(activity).receiveResult(chooser.intent, resultCode, data)
    }

    @Test
    @Config(shadows = [ShadowFileChooserParams::class])
    fun uploadAnswersThePageWithThePickedFiles() {
        shadowOf(activity).nextStartedActivityForResult // the permission request
        // Opening a second chooser while one waits answers the first callback once with null, so
        // only one callback is ever pending.
        val earlier = choose()
        val one = choose()
        assertEquals(listOf<Array<Uri>?>(null), earlier)
        pick(Activity.RESULT_OK, Intent().setData(a))
        // The earlier callback gets no second answer; only the newer one receives the picked file.
        assertArrayEquals(arrayOf(a), one.single())

        val two = choose()
        // Data is left unset, so the shadow's parseResult yields null. Both URIs must therefore
        // come from the ClipData items, in order.
        pick(Activity.RESULT_OK, Intent().apply {
            clipData = ClipData.newRawUri("", a).apply { addItem(ClipData.Item(b)) }
        })
        assertArrayEquals(arrayOf(a, b), two.single())

        val cancelled = choose()
        // A cancelled pick still answers the page, with null.
        pick(Activity.RESULT_CANCELED, null)
        assertEquals(listOf<Array<Uri>?>(null), cancelled)

        // With activity checking on, starting an intent that nothing resolves throws.
        // onShowFileChooser must then return false.
        shadowOf(activity.application).checkActivities(true)
        assertFalse(chrome.onShowFileChooser(webView, ValueCallback {}, params))
    }

    @Test
    fun pagePermissionsAreGrantedOnlyToThePanelOverHttps() {
        // Returns null if the activity neither grants nor denies at once; the !! below turns that
        // into a failure.
        fun ask(origin: String): Array<String>? {
            var granted: Array<String>? = null
            chrome.onPermissionRequest(object : PermissionRequest() {
                override fun getOrigin() = Uri.parse(origin)
                override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE)
                override fun grant(resources: Array<String>) { granted = resources }
                override fun deny() { granted = emptyArray() }
            })
            return granted
        }
        // A full grant needs both https and the panel host. Another host or plain http is denied,
        // which shows up here as an empty array.
        assertEquals(2, ask("https://panel.example/")!!.size)
        assertEquals(0, ask("https://other.example/")!!.size)
        assertEquals(0, ask("http://panel.example/")!!.size)
    }

    @Test
    fun backStepsThroughHistoryBeforeLeaving() {
        fun back() {
            // Sends down and then up, as a hardware key does, through dispatchKeyEvent.
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        }
        shadowOf(webView).pushEntryToHistory("https://panel.example/o")
        shadowOf(webView).pushEntryToHistory("https://panel.example/o/orders")
        // Two history entries let the WebView go back once. After that the shadow's history no
        // longer allows it, so the second press finishes the activity instead of calling goBack.
        back()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        back()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun crashReportsGoToTheDsnWithThePageInstanceId() {
        val events = LinkedBlockingQueue<JSONObject>()
        // The test relies on Sentry's DSN reaching this address. The fixed port fails to bind if
        // another process holds it, and stop in finally frees it.
        val server = HttpServer.create(InetSocketAddress("localhost", 8000), 0)
        server.createContext("/api/1/envelope/") { exchange ->
            val body = exchange.requestBody.let {
                // The Content-Encoding header decides whether the body must be gunzipped before it
                // is read.
                if (exchange.requestHeaders.getFirst("Content-Encoding") == "gzip") GZIPInputStream(it) else it
            }.readBytes().decodeToString().lines()
            // An envelope: its header, then each item's header and payload.
            for (i in 1 until body.size - 1 step 2) {
                if (JSONObject(body[i]).optString("type") == "event") events.add(JSONObject(body[i + 1]))
            }
            // A length of -1 means no response body; the exchange must still be closed.
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
        try {
            fun saveStateOn(url: String): JSONObject {
                // Loads the URL, fires the page-load callbacks that the shadow does not run on its
                // own, and idles the main looper so posted work finishes before state is saved.
                webView.loadUrl(url)
                shadowOf(webView).performSuccessfulPageLoadClientCallbacks()
                shadowOf(Looper.getMainLooper()).idle()
                // Saving instance state triggers the reported message and flush pushes it out.
                // poll waits up to ten seconds, and the !! fails the test if nothing arrives.
                controller.saveInstanceState(Bundle())
                Sentry.flush(5000)
                return events.poll(10, TimeUnit.SECONDS)!!
            }
            val plain = saveStateOn("https://panel.example/o?instance_id=abc")
            assertEquals("onSaveInstanceState called", plain.getJSONObject("message").getString("formatted"))
            // Release and environment come from the app's Sentry setup, not from the page.
            assertEquals("1.8", plain.getString("release"))
            assertEquals("release", plain.getString("environment"))
            // Only the second URL's instance_id becomes the user id, so the parameter being
            // present is not enough on its own.
            assertNotEquals("abc", plain.getJSONObject("user").optString("id"))

            val tagged = saveStateOn("https://panel.example/o/orders?instance_id=42&a=1")
            assertEquals("42", tagged.getJSONObject("user").getString("id"))
        } finally {
            server.stop(0)
        }
    }
}
