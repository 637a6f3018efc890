/*
 * Test helper: from MainActivity (logged in through the stand-in) to a tab, or to a row of the 偏好设置 page,
 * the way a user gets there: past the new account's scene prompt, the 我的 tab, 偏好设置.
 */
package com.almevio.android.ui.settings

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.almevio.android.LoggedInRule
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.ui.workspace.MobileSceneViewModel

/** Past the new account's scene prompt to the bottom bar's [tab]. */
fun AndroidComposeTestRule<*, *>.openTab(session: LoggedInRule, tab: String) {
    waitUntil(15_000) { onAllNodesWithTextCount("今日记录") > 0 }
    waitUntil(15_000) { session.account.token in MobileSceneViewModel.promptChecked }
    waitForIdle()
    if (onAllNodesWithTextCount("选择场景") > 0) onNodeWithText("返回").performClick()
    waitForIdle()
    onNode(hasText(tab) and SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected)).performClick()
}

/** Past the new account's scene prompt to the 我的 tab. */
fun AndroidComposeTestRule<*, *>.openMeTab(session: LoggedInRule) {
    openTab(session, "我的")
    waitUntil(15_000) { onAllNodes(hasScrollAction()).fetchSemanticsNodes().isNotEmpty() }
}

fun AndroidComposeTestRule<*, *>.openPreferencesRow(session: LoggedInRule, row: String) {
    openMeTab(session)
    onNode(hasScrollAction()).performScrollToNode(hasText("偏好设置"))
    onNodeWithText("偏好设置").performClick()
    waitUntil(15_000) { onAllNodesWithTextCount(row) > 0 }
    onNode(hasScrollAction()).performScrollToNode(hasText(row))
    onNodeWithText(row).performClick()
    waitForIdle()
}
