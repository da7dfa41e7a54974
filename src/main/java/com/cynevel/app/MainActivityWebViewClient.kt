package com.cynevel.app

import android.content.Intent
import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState

/**
 * Shows the loading overlay while a page loads, and hands the links that the WebView can't open
 * itself (mailto:, tel:, ...) to the system.
 */
class MainActivityWebViewClient(
    private val activity: MainActivity,
    private val loading: MutableState<Boolean>
) : WebViewClient() {

    /**
     * Each page start sets the flag and each finish clears it, so the overlay follows the latest
     * callback.
     */
    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        loading.value = true
    }

    override fun onPageFinished(view: WebView, url: String?) {
        loading.value = false
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val uri = request.url

        // Only http and https stay in the WebView; any other scheme, or none, goes to the system.
        if (uri.scheme == "http" || uri.scheme == "https") {
            return false
        }

        activity.startActivity(
            Intent(Intent.ACTION_VIEW, uri)
        )
        // True stops the WebView from trying to load the address itself.
        return true
    }
}
