/*
 * Sharing from MainActivity, logged in as the app restores a session: the home share chip opens
 * MobileShareDialog, a kind and a period are chosen (their labels are hidden strings, so the chips
 * are taken by position), the preview comes from the stand-in's records and is published as a link.
 */
package com.almevio.android.ui.workspace

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.almevio.android.LoggedInRule
import com.almevio.android.MainActivity
import com.almevio.android.backendCall
import com.almevio.android.onAllNodesWithTextCount
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ShareTest {
    @get:Rule(order = 0) val session = LoggedInRule("分享用户")

    /** One record of today in the account's zone (the stand-in's Asia/Shanghai, which the preview is asked in), stored before the app starts. */
    @get:Rule(order = 1) val seed = object : org.junit.rules.ExternalResource() {
        override fun before() {
            val zone = ZoneId.of("Asia/Shanghai")
            val start = LocalDate.now(zone).atTime(0, 10).atZone(zone).toOffsetDateTime()
            backendCall("POST", "records", mapOf("content" to "写代码", "startTime" to start.toString(), "endTime" to start.plusHours(1).toString(), "tags" to listOf("work")), session.account.token)
        }
    }

    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    private fun waitFor(text: String) = compose.waitUntil(15_000) { compose.onAllNodesWithTextCount(text) > 0 }
    private fun publishReady() = compose.waitUntil(15_000) { compose.onAllNodes(hasText("生成链接") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
    private fun chip(index: Int) = compose.onAllNodes(hasText("") and hasClickAction())[index]

    @Test
    fun chooseKindAndPeriodPreviewThenPublish() {
        waitFor("今日记录")
        compose.waitUntil(15_000) { session.account.token in MobileSceneViewModel.promptChecked }
        compose.waitForIdle()
        if (compose.onAllNodesWithTextCount("选择场景") > 0) compose.onNodeWithText("返回").performClick()
        compose.onNodeWithText("分享成果").performClick()
        publishReady()
        // Chips in order: 2 kinds, 5 periods, 3 palettes. Streak, then this month.
        chip(1).performClick()
        publishReady()
        chip(2 + 3).performClick()
        publishReady()
        compose.onNodeWithText("生成链接").performClick()
        waitFor("分享链接已生成")
        val share = session.server.store.account(session.account.email)!!.table("promotion_shares").single()
        val snapshot = share["snapshot"].asJsonObject
        assertEquals("streak", snapshot["kind"].asString)
        assertEquals("month", snapshot["period"].asString)
        assertEquals(1, snapshot["currentDays"].asInt)
        assertEquals(0, compose.onAllNodes(hasText("生成链接") and isEnabled()).fetchSemanticsNodes().size)
    }
}
