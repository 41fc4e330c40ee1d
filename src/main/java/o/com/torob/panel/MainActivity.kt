/*
 * Hosts the panel web app in a WebView. onCreate sets the layout direction from C.isIR, asks for
 * permissions, configures the WebView with script and DOM storage, routes navigation through
 * MyWebViewClient and loads C.DOMAIN. The chrome client grants page permission requests only to
 * the panel host over https. It passes file inputs to a system chooser whose result returns
 * through onActivityResult via uploadMessage, and it tags the Sentry user with the instance_id
 * found in the loaded URL. The back key walks WebView history before leaving the activity.
 */
package o.com.torob.panel

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import io.sentry.Sentry
import io.sentry.protocol.User

class MainActivity : AppCompatActivity() {

    lateinit var myWebView: WebView

    lateinit var downloadCompleteReceiver: DownloadCompleteReceiver
    /**
     * Holds the single pending WebView file callback; each callback is answered once, and null
     * means cancelled.
     */
    var uploadMessage: ValueCallback<Array<Uri>>? = null
    /**
     * Request code that onActivityResult matches to recognize results from the file chooser.
     */
    val REQUEST_SELECT_FILE = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        handleInset(window)
        findViewById<View?>(android.R.id.content)?.let {
            ViewCompat.setLayoutDirection(
                it,
                if (C.isIR) ViewCompat.LAYOUT_DIRECTION_RTL else ViewCompat.LAYOUT_DIRECTION_LTR
            )
        }
        Utils.createChannel(this)
        askPermissions()
        downloadCompleteReceiver = DownloadCompleteReceiver()
        myWebView = findViewById(R.id.webview)
        myWebView.settings.javaScriptEnabled = true
        myWebView.settings.domStorageEnabled = true
        // Lets page media start playing without a user tap.
        myWebView.settings.mediaPlaybackRequiresUserGesture = false
        myWebView.webViewClient = MyWebViewClient(this)
        myWebView.webChromeClient = object : android.webkit.WebChromeClient() {
            override fun onPermissionRequest(request: android.webkit.PermissionRequest?) {
                if (request == null) return
                if (request.origin?.scheme == "https" && request.origin?.host == C.HOST) {
                    request.grant(request.resources)
                } else {
                    request.deny()
                }
            }

            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams,
            ): Boolean {
                // An earlier unanswered request is closed as cancelled before it is replaced, so
                // the WebView is not left waiting on it.
                if (uploadMessage != null) {
                    uploadMessage?.onReceiveValue(null)
                    uploadMessage = null
                }
                uploadMessage = filePathCallback

                try {
                    val intent = fileChooserParams.createIntent()
                    // The chosen files come back through onActivityResult under
                    // REQUEST_SELECT_FILE.
                    startActivityForResult(intent, REQUEST_SELECT_FILE)
                } catch (e: ActivityNotFoundException) {
                    uploadMessage = null
                    // Returning false tells the WebView that no chooser was shown; clearing
                    // uploadMessage keeps onActivityResult from answering a callback the WebView
                    // no longer expects.
                    return false
                }

                return true
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The URL is checked only at full load; for example, ".../o?instance_id=57" sets
                // the Sentry user id to "57", and a URL without the parameter leaves the user
                // unchanged.
                if (newProgress == 100) {
                    val url: String = view?.url ?: ""
                    val instanceId = extractInstanceId(url)
                    if (instanceId != null) {
                        setUserToSentry(instanceId)
                    }
                }
            }
        }
        myWebView.loadUrl(C.DOMAIN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode != REQUEST_SELECT_FILE) return
        // Skips results that arrive after the callback was already answered or cleared.
        if (uploadMessage == null) return

        val results = Utils.handleMultipleFiles(resultCode, data)
        uploadMessage?.onReceiveValue(results)
        uploadMessage = null
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back moves through web history, and only when no history is left does the default
        // handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
            myWebView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun askPermissions() {
        val permissionArray = mutableListOf(
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA
        )

        // TIRAMISU is API 33, the first level with the media-read and notification permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionArray.add(android.Manifest.permission.READ_MEDIA_IMAGES)
            permissionArray.add(android.Manifest.permission.READ_MEDIA_VIDEO)
            permissionArray.add(android.Manifest.permission.POST_NOTIFICATIONS)
        }
        // The launcher is registered from onCreate, before the activity starts, as the Activity
        // Result API requires; the outcome is only logged.
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) {
            Log.d("MainActivity", "askForStorageAccess state=$it")
        }.launch(permissionArray.toTypedArray())
    }

    private fun askNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerForActivityResult(
                ActivityResultContracts.RequestPermission()
            ) { isGranted: Boolean ->
                if (!isGranted) {
                    Toast.makeText(
                        this,
                        "جهت فعال شدن اعلان‌ها، از تنظیمات دسترسی نوتیفیکیشن را فعال کنید",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }.launch(android.Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    /**
     * Takes the digits of the first instance_id match: "?instance_id=12&instance_id=34" gives
     * "12", and a non-numeric value gives null.
     */
    private fun extractInstanceId(url: String): String? {
        val regex = "instance_id=(\\d+)".toRegex()
        val matchResult = regex.find(url)
        return matchResult?.groupValues?.get(1)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Sends a Sentry event every time the activity saves its state.
        Sentry.captureMessage("onSaveInstanceState called")
    }

    private fun setUserToSentry(instanceId: String) {
        Sentry.setUser(User().apply {
            this.id = instanceId
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // This stops the polls of all DownloadCompleteReceiver instances, not just this
        // activity's; downloads started later are still polled.
        downloadCompleteReceiver.stopAllPolling()
    }
}
