package com.cynevel.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable

/**
 * The tests open the chat and go back through this activity alone.
 */
class MainActivity : ComponentActivity() {

    // The chat page is served outside this app; the CHAT screen's WebView loads it.
    val CHAT_URL = "https://cynevel.com/chat"

    /**
     * The cast to a composable function type is unchecked, so its warning is suppressed.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // MainActivityContent is itself the compiled form of a composable lambda.
        setContent(
            content = MainActivityContent(this) as @Composable () -> Unit
        )
    }
}
