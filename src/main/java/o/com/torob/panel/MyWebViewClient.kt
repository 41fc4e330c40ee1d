/*
 * Decides which WebView navigations leave the app and which stay inside it. The when branches are
 * checked in order and the first match wins, so tel: and wa.me links never reach the host checks.
 * Bill exports become PDF downloads, off-host top-level pages open outside the WebView, and
 * everything else loads in place.
 */
package o.com.torob.panel

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat

class MyWebViewClient(private val context: Context) : WebViewClient() {
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?,
    ): Boolean {
        // Returning false lets the WebView load the request itself.
        if (request == null || view == null) return false
        if (request.url == null) return false
        val url = request.url.toString()
        when {
            url.startsWith("tel:") -> {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_DIAL, uri)
                ContextCompat.startActivity(context, intent, null)
                // Reloads the current page after handing the number to the dialer.
                view.reload()
                return true
            }

            Uri.parse(url).host == "wa.me" -> {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                ContextCompat.startActivity(context, intent, null)
                return true
            }

            // Bill exports are downloaded as a PDF with the API host's cookies, so only from the
            // panel's host or the API host; on any other host the rules below apply.
            url.contains("/offline-shop/export-bill/") && request.url.host in setOf(C.HOST, C.API_HOST) -> {
                Utils.downloadPdf(context, url, context.getString(R.string.factor))
                return true
            }

            // Only top-level navigations off the panel host leave the app; iframes and subresource
            // loads from other hosts stay in the WebView.
            request.isForMainFrame && request.url.host != C.HOST -> {
                Utils.openUrl(context, url)
                return true
            }

            else -> return false
        }
    }
}
