package com.almevio.android

import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start: privacy consent before anything else. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun consentIsStoredAndNotAskedAgain() {
        compose.onNodeWithText("隐私政策").assertIsDisplayed()
        compose.onNodeWithText("同意并继续").performClick()
        compose.waitForIdle()
        val prefs = compose.activity.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        assertTrue(prefs.getBoolean("privacy_agreed", false))
        compose.activityRule.scenario.recreate()
        compose.waitForIdle()
        assertTrue(compose.onAllNodesWithTextCount("同意并继续") == 0)
    }

    @Test
    fun declineFinishesTheActivity() {
        compose.onNodeWithText("暂时不用，退出应用").performClick()
        compose.waitForIdle()
        assertTrue(compose.activity.isFinishing)
        assertFalse(compose.activity.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getBoolean("privacy_agreed", false))
    }
}
