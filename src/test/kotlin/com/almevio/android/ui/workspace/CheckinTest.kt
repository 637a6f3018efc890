/*
 * Check-in: from MainActivity (a session seeded as the app restores one) the home check-in chip
 * records today through the stand-in and asks for today's poster (MobileCheckins); the poster
 * screen (MobileCheckinScreen, as MobileIncrementDestinations shows it) draws the card from the
 * stand-in's day and shares it through the FileProvider.
 */
package com.almevio.android.ui.workspace

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.almevio.android.LoggedInRule
import com.almevio.android.MainActivity
import com.almevio.android.backendCall
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.ComposeHostRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CheckinTest {
    @get:Rule(order = 0) val session = LoggedInRule("打卡用户")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun day() = backendCall("GET", "home-checkins/me", token = session.account.token).asJsonObject

    @Test
    fun homeChipChecksInTodayAndOpensItsPoster() {
        compose.waitUntil(15_000) { compose.onAllNodesWithTextCount("今日记录") > 0 }
        compose.waitUntil(15_000) { session.account.token in MobileSceneViewModel.promptChecked }
        compose.waitForIdle()
        if (compose.onAllNodesWithTextCount("选择场景") > 0) compose.onNodeWithText("返回").performClick()
        compose.waitUntil(15_000) { compose.onAllNodes(hasTestTag("home-checkin") and hasText("打卡") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("home-checkin").performClick()
        compose.waitUntil(15_000) { compose.onAllNodesWithTextCount("已打卡 · 连续 1 天") > 0 }
        val today = day()["today"].asString
        assertEquals(true, day()["done"].asBoolean)
        assertEquals(today, MobileCheckins.pending.value)
    }
}
