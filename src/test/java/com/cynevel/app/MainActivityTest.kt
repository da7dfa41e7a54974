/*
 * Robolectric tests that drive MainActivity through its screens. Each test gets a freshly built
 * activity, reads the Compose semantics tree for texts, the button and the progress indicator, and
 * walks the view tree for WebViews. openChat clicks Choose Language and returns the one WebView;
 * tests then call that WebView's clients directly to check loading, link routing and new windows.
 * openChat and pressBack idle the main looper after acting, so recomposition is done before the
 * next assertion.
 */
package com.cynevel.app

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Every entry must show on home and none on the chat screen, so this list must track the home
     * content.
     */
    private val homeTexts = listOf(
        "Why CyneVel?", "Healthcare & Medicine", "Multi-Lingual Support", "Personalized Reports",
        "Secure by Design", "How It Works", "Ask your question in symptom checker.",
        "Answer follow-up questions.", "Download or email your report.", "Use emergency care when required."
    )

    /**
     * Built in a property initializer, so JUnit's new instance per test gives each test its own
     * activity, taken by setup() through its lifecycle to resumed and visible.
     */
    private val activity: MainActivity = run {
        // Holds the spinner's endless animation still, so the main looper can go idle.
        Settings.Global.putFloat(
            RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f
        )
        Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Depth-first list of a view and all its descendants, parent before children; a non-ViewGroup
     * adds only itself.
     */
    private fun views(view: View = activity.window.decorView): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { (0 until it.childCount).flatMap { i -> views(it.getChildAt(i)) } } ?: emptyList())

    private fun webViews() = views().filterIsInstance<WebView>()

    /**
     * Starts at the single RootForTest in the view tree (single() throws if there are none or
     * several) and flattens the semantics tree recursively.
     */
    private fun nodes(node: SemanticsNode = views().filterIsInstance<RootForTest>().single().semanticsOwner.rootSemanticsNode): List<SemanticsNode> =
        listOf(node) + node.children.flatMap { nodes(it) }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    private fun texts() = nodes().flatMap { it.texts() }

    /**
     * Any node carrying ProgressBarRangeInfo counts as the spinner, whatever its value.
     */
    private fun spinnerShown() = nodes().any { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo) != null }

    private fun openChat(): WebView {
        // The Text node itself need not be clickable, so this walks up through the parents to the
        // first node with OnClick and runs it; first() throws if no ancestor has one.
        generateSequence(nodes().single { "Choose Language" in it.texts() }) { it.parent }
            .first { SemanticsActions.OnClick in it.config }
            .config[SemanticsActions.OnClick].action!!()
        // Idling lets recomposition replace home before the lookup; single() then demands exactly
        // one WebView.
        ShadowLooper.idleMainLooper()
        return webViews().single()
    }

    private fun pressBack() {
        // Goes through the dispatcher, so the app's back callbacks run first and the activity
        // finishes only when none of them handles the press.
        activity.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()
    }

    /**
     * The client under test reads only getUrl; the other members just return fixed values.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * nextStartedActivity pops the oldest intent started since the last call.
     */
    private fun assertStartedView(url: String) {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(url, intent.dataString)
    }

    @Test
    fun startsOnHome() {
        assertTrue(texts().containsAll(homeTexts))
        assertTrue(webViews().isEmpty())
    }

    @Test
    fun chooseLanguageOpensChatWebView() {
        val webView = openChat()

        // No home text left shows that chat replaces home rather than stacking over it.
        assertTrue(texts().none { it in homeTexts })
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.domStorageEnabled)
        assertEquals(activity.CHAT_URL, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun spinnerFollowsPageLoading() {
        val webView = openChat()
        val client = shadowOf(webView).webViewClient

        // Calls the client directly, as a page load would; idling lets the loading flag's change
        // recompose.
        client.onPageStarted(webView, activity.CHAT_URL, null)
        ShadowLooper.idleMainLooper()
        assertTrue(spinnerShown())

        client.onPageFinished(webView, activity.CHAT_URL)
        ShadowLooper.idleMainLooper()
        assertFalse(spinnerShown())
    }

    @Test
    fun onlyWebLinksStayInWebView() {
        val webView = openChat()
        val client = shadowOf(webView).webViewClient

        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://example.org/page")))
        assertNull(shadowOf(activity).nextStartedActivity)

        assertTrue(client.shouldOverrideUrlLoading(webView, request("mailto:report@example.org")))
        assertStartedView("mailto:report@example.org")
    }

    @Test
    fun newWindowOpensLinkOutsideTheApp() {
        val webView = openChat()
        val client = shadowOf(webView).webChromeClient

        // With no hit-test result, extra is null, so the client returns false and starts nothing.
        assertFalse(client.onCreateWindow(webView, false, true, null))
        assertNull(shadowOf(activity).nextStartedActivity)

        shadowOf(webView).setHitTestResult(
            ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.org/a")
        )
        assertTrue(client.onCreateWindow(webView, false, true, null))
        assertStartedView("https://example.org/a")
    }

    @Suppress("DEPRECATION")
    @Test
    fun backWalksHistoryThenReturnsHomeThenLeaves() {
        val webView = openChat()

        // With history, back calls goBack once and chat stays; without it, back returns home, and
        // a third press finishes the activity.
        shadowOf(webView).setCanGoBack(true)
        pressBack()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertEquals(1, webViews().size)

        shadowOf(webView).setCanGoBack(false)
        pressBack()
        assertTrue(texts().containsAll(homeTexts))
        assertFalse(activity.isFinishing)

        pressBack()
        assertTrue(activity.isFinishing)
    }
}
