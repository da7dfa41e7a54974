/*
 * Builds the activity's Compose UI as a two-screen switch driven by one string state: a scrolling
 * home page and a full-screen web view showing the chat page. MainActivityContent is itself a
 * (Composer, Int) function, so it can be handed wherever a composable lambda is expected and
 * forwards each call into Content. Choosing a language on the hero section flips the state to
 * "CHAT". That composes a WebView whose clients get the activity and a shared loading flag, and
 * the flag drives a spinner overlay. Back navigation first walks the web history and then returns
 * to the home screen.
 */
package com.cynevel.app

import android.webkit.CookieManager
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

class MainActivityContent(
    private val activity: MainActivity
) : (Composer, Int) -> Unit {

    /**
     * Stored once per instance, so every invoke call forwards to the same lambda object.
     */
    private val content: @Composable () -> Unit = { Content() }

    // A composable lambda is compiled to a (Composer, Int) function, so the call is forwarded to it.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        (content as (Composer, Int) -> Unit).invoke(composer, changed)
    }

    @Composable
    private fun Content() {
        // Only the exact value "HOME" shows the home page; any other string, such as "CHAT", shows
        // the web view.
        var screen by remember {
            mutableStateOf("HOME")
        }

        // Held in state so the back handler can reach the WebView created later inside the
        // AndroidView factory; it stays null until that factory runs.
        var webView: WebView? by remember {
            mutableStateOf(null)
        }

        // Kept as a MutableState object rather than a delegated var, so the same object can be
        // passed to the web view client; writes made there recompose the overlay check below.
        val loading = remember {
            mutableStateOf(false)
        }

        if (screen == "HOME") {
            Scaffold(
                topBar = {
                    TopNavigationBar()
                }
            ) { innerPadding ->
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            BgPink
                        )
                        .padding(
                            innerPadding
                        )
                ) {

                    Column {
                        // The cards and steps can be taller than the screen, so this inner column
                        // scrolls while padding comes from the Scaffold.
                        Column(
                            modifier = Modifier
                                .verticalScroll(
                                    rememberScrollState()
                                )
                        ) {
                            // The callback only changes the screen state; the next recomposition
                            // takes the else branch and builds the web view.
                            HeroSection(
                                OnChooseLanguage = {
                                    screen = "CHAT"
                                }
                            )
                            Column(
                                modifier = Modifier.padding(
                                    horizontal = 18.dp,
                                    vertical = 16.dp
                                )
                            ) {
                                SectionTitle("Why CyneVel?")
                                Spacer(
                                    modifier = Modifier.height(
                                        10.dp
                                    )
                                )
                                FeatureCard(
                                    icon = "H",
                                    title = "Healthcare & Medicine",
                                    text = "Health guidance is based on reliable research and trusted medical sources. It does not replace professional diagnosis or treatment."
                                )
                                FeatureCard(
                                    icon = "M",
                                    title = "Multi-Lingual Support",
                                    text = "You can ask questions in your preferred language and the assistant replies back in that language."
                                )
                                FeatureCard(
                                    icon = "P",
                                    title = "Personalized Reports",
                                    text = "A report contains common findings, management plans and referral guidance when relevant."
                                )
                                FeatureCard(
                                    icon = "S",
                                    title = "Secure by Design",
                                    text = "The chat session is protected by encryption and private access where configured."
                                )
                                Spacer(
                                    modifier = Modifier.height(
                                        8.dp
                                    )
                                )
                                SectionTitle("How It Works")
                                // Step numbers are passed explicitly, so their order here must
                                // match the numbers when steps are added or removed.
                                StepCard(
                                    1,
                                    "Ask your question in symptom checker."
                                )
                                StepCard(
                                    2,
                                    "Answer follow-up questions."
                                )
                                StepCard(
                                    3,
                                    "Download or email your report."
                                )
                                StepCard(
                                    4,
                                    "Use emergency care when required."
                                )
                            }
                        }
                    }
                }
            }
        } else {
            Box(
                modifier = Modifier.fillMaxSize()
            ) {
                // The factory runs each time this view enters composition. Going HOME and back to
                // CHAT therefore builds a fresh WebView, reapplies these settings and reloads the
                // chat page, rather than reusing the earlier instance.
                AndroidView(
                    modifier = Modifier.fillMaxSize(),
                    factory = { context ->
                        WebView(context).apply {
                            // Publishing the instance into state is what lets the back handler
                            // query its history.
                            webView = this

                            // JavaScript, DOM storage and new windows are enabled so the chat page
                            // can run its scripts and open popups through the chrome client.
                            settings.javaScriptEnabled = true
                            settings.domStorageEnabled = true
                            settings.useWideViewPort = true
                            settings.loadWithOverviewMode = true
                            settings.allowFileAccess = true
                            settings.allowContentAccess = true
                            settings.setSupportMultipleWindows(true)
                            settings.javaScriptCanOpenWindowsAutomatically = true

                            // CookieManager is a process-wide singleton, so accepting cookies here
                            // applies to every WebView in the app. The third-party setting below
                            // is set per WebView instance.
                            CookieManager
                                .getInstance()
                                .setAcceptCookie(true)

                            CookieManager
                                .getInstance()
                                .setAcceptThirdPartyCookies(
                                    this,
                                    true
                                )

                            // The client receives the shared loading state; whatever it writes
                            // there decides whether the spinner below is shown.
                            webViewClient = MainActivityWebViewClient(activity, loading)

                            webChromeClient = MainActivityWebChromeClient(activity)

                            // Loading happens only inside the factory, so ordinary recompositions
                            // never reload the page.
                            loadUrl(
                                activity.CHAT_URL
                            )
                        }
                    }
                )

                // Drawn after the AndroidView in the same Box, so the spinner sits on top of the
                // web content while loading is true.
                if (loading.value) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator()
                    }
                }
            }

            // Registered only in the chat branch, so on the home screen back presses fall through
            // to the activity's default handling.
            BackHandler(
                enabled = true,
                onBack = {
                    val safeWebView = webView

                    if (safeWebView?.canGoBack() == true) {
                        safeWebView.goBack()
                    } else {
                        // Reached when there is no web history left, or when the WebView has not
                        // been created yet and the state is still null.
                        screen = "HOME"
                    }
                }
            )
        }
    }
}
