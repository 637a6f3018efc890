/*
 * The task tag picker against the stand-in: picking a library tag and creating one from the query
 * (saved to the library on confirm), the rank label's frequent filter, and an archived tag refused,
 * through MobileTaskTagDialog; the task detail opens it from MainActivity in TaskDetailFieldsTest.
 */
package com.almevio.android.ui.workspace

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.almevio.android.LoggedInRule
import com.almevio.android.backendCall
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.ComposeHostRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The dialog is composed on its own rather than through MainActivity; rule order logs the account
 * in before ComposeHostRule and the compose rule run, so open can write settings with the
 * session's token.
 */
@RunWith(RobolectricTestRunner::class)
class TaskTagDialogTest {
    @get:Rule(order = 0) val session = LoggedInRule("待办标签")
    @get:Rule(order = 1) val host = ComposeHostRule()
    @get:Rule(order = 2) val compose = createComposeRule()
    /**
     * Stays null until the dialog's onApply fires; archivedTagIsRefused relies on it staying null
     * when confirm fails.
     */
    private var applied: List<String>? = null

    /**
     * Stores the tag library in the profile settings first and only then composes the dialog with
     * nothing selected, so what the dialog loads comes from these settings.
     */
    private fun open(settings: Map<String, List<String>>) {
        backendCall("PUT", "auth/profile", mapOf("settings" to settings), token = session.account.token)
        compose.setContent { MobileTaskTagDialog(selected = emptyList(), onDismiss = {}, onApply = { applied = it }) }
    }

    /**
     * A created tag shows as selected right away, before any confirm; waiting for exactly one
     * selected node with its tag keeps a double entry from passing.
     */
    private fun create(tag: String) {
        compose.onNodeWithTag("task-tag-query").performTextReplacement(tag)
        compose.onNodeWithText("新建标签").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithTag("task-tag-selected-$tag").fetchSemanticsNodes().size == 1 }
    }

    /**
     * Reads the library back from auth/me, so the asserts see what the backend kept rather than
     * what the dialog shows.
     */
    private fun customTags() = backendCall("GET", "auth/me", token = session.account.token)
        .asJsonObject["user"].asJsonObject["settings"].asJsonObject["customTags"].asJsonArray.map { it.asString }

    @Test
    fun pickAndCreateTagsThenApply() {
        open(mapOf("customTags" to listOf("学习")))
        compose.waitUntil(15_000) { compose.onAllNodesWithTextCount("学习") == 1 }
        compose.onNodeWithTag("task-tag-choice-学习").performClick()
        create("运动")
        compose.onNodeWithText("确定").performClick()
        compose.waitUntil(15_000) { applied != null }
        // The library pick comes before the created tag, and confirming also stored 运动 in the
        // library.
        assertEquals(listOf("学习", "运动"), applied)
        assertEquals(listOf("学习", "运动"), customTags())
    }

    @Test
    fun theRankLabelNarrowsTheChoicesToTheFrequentTags() {
        // 学习 is used by a record and 运动 by none, so only 学习 is frequent.
        backendCall("POST", "records", mapOf("content" to "晨读", "startTime" to "2024-03-05T09:00:00+08:00", "endTime" to "2024-03-05T10:00:00+08:00", "tags" to listOf("学习")), session.account.token)
        open(mapOf("customTags" to listOf("学习", "运动")))
        compose.waitUntil(15_000) { compose.onAllNodesWithTextCount("运动") == 1 }
        // Tapping the rank label, which reads all here, switches to the frequent filter; only 运动
        // leaves, since no record uses it.
        compose.onNodeWithText("all").performClick()
        compose.waitUntil(15_000) { compose.onAllNodesWithTextCount("运动") == 0 && compose.onAllNodesWithTextCount("学习") == 1 }
    }

    @Test
    fun archivedTagIsRefused() {
        open(mapOf("customTags" to listOf("学习"), "archivedTags" to listOf("旧")))
        compose.waitUntil(15_000) { compose.onAllNodesWithTextCount("学习") == 1 }
        // create still passes: 旧 shows as selected although the settings list it as archived.
        create("旧")
        compose.onNodeWithText("确定").performClick()
        compose.waitUntil(15_000) { compose.onAllNodesWithTextCount("新标签未保存成功，已选内容保留。标签已归档，请在标签库恢复") == 1 }
        // The refused save leaves onApply uncalled and the library unchanged.
        assertEquals(null, applied)
        assertEquals(listOf("学习"), customTags())
    }
}
