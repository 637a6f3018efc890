/*
 * Member-only analytics periods for a non-member lead to membership. Through
 * AnalyticsScreenWithViewModel itself: the membership route (vip_subscription) is not in the
 * main graph yet, so MainActivity cannot follow the lead.
 */
package com.almevio.android.ui.analytics

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.almevio.android.LoggedInRule
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.ComposeHostRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsPeriodLockTest {
    @get:Rule(order = 0) val session = LoggedInRule()
    @get:Rule(order = 1) val host = ComposeHostRule()
    @get:Rule(order = 2) val compose = createComposeRule()

    @Test
    fun memberPeriodsLeadANonMemberToMembership() {
        var toMembership = 0
        compose.setContent { AnalyticsScreenWithViewModel(onNavigateToVipSubscription = { toMembership++ }) }
        compose.onAllNodes(hasText("今日 · 今天")).onFirst().performClick()
        compose.onAllNodes(hasText("本季度")).onFirst().performClick()
        assertEquals(1, toMembership)
        // The period stays as it was.
        compose.waitForIdle()
        assertEquals(1, compose.onAllNodesWithTextCount("今日 · 今天"))
        compose.onAllNodes(hasText("今日 · 今天")).onFirst().performClick()
        compose.onAllNodes(hasText("本周")).onFirst().performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("本周 · 周一至今") == 1 }
        assertEquals(1, toMembership)
    }
}
