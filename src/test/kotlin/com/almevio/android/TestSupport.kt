/*
 * Test helpers: the stand-in backend for the tests (started once, on a free port, the app pointed
 * at it), and small Compose lookups.
 */
package com.almevio.android

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import com.almevio.stub.StubServer
import org.junit.rules.ExternalResource

object TestBackend {
    val server: StubServer by lazy { StubServer.startForApp() }
}

/** Points the app at the stand-in before the activity starts (use it as the outer rule). */
class BackendRule : ExternalResource() {
    val server: StubServer get() = TestBackend.server

    override fun before() {
        System.setProperty("almevio.api.base", TestBackend.server.baseUrl)
        // viewModel() builds AndroidViewModels through a process-wide factory that keeps the first
        // Application it saw; each Robolectric test has its own, so drop the stale one.
        androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
    }
}

fun ComposeTestRule.onAllNodesWithTextCount(text: String, substring: Boolean = false): Int =
    onAllNodesWithText(text, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().size
