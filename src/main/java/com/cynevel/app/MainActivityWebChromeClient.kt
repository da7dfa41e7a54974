package com.cynevel.app

import android.content.Intent
import android.net.Uri
import android.os.Message
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Multiple windows are on, so a page's request for a new window comes here; the requested
 * address opens outside the app.
 */
class MainActivityWebChromeClient(
    private val activity: MainActivity
) : WebChromeClient() {

    /**
     * resultMsg is never sent, so no new WebView is created and the current page stays loaded.
     */
    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        // The link under the tap is the address that the page asked to open.
        val url = view.hitTestResult.extra ?: return false

        activity.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
        )
        // True claims the window request; false, when there is no link under the tap, creates no
        // window.
        return true
    }
}
