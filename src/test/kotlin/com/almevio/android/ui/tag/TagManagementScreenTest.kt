/*
 * 标签管理 (route tag_tools) against the stand-in: the tree with counts from stored records, collapse,
 * card mode and search; adding (a non-member at the root, duplicates refused; a member's parent
 * pick is in TagManagementMemberTest); rename, move and colour; archive, restore and delete with confirm. From MainActivity:
 * 我的 → 标签管理 (the tag library) → its 标签工具 button, in a window narrow enough for dialogs with
 * a text field to settle under Robolectric.
 */
package com.almevio.android.ui.tag

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.almevio.android.LoggedInRule
import com.almevio.android.MainActivity
import com.almevio.android.ui.settings.openMeTab
import com.almevio.android.backendCall
import com.almevio.android.onAllNodesWithTextCount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * Drives the screen inside MainActivity, reached through the real navigation. Each test's data
 * goes to the backend before launch, and results are checked by reading back auth/me and records.
 */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = com.almevio.android.DIALOG_TEXT_QUALIFIERS)
class TagManagementScreenTest {
    @get:Rule(order = 0) val session = LoggedInRule("标签用户")
    /** Each test's tags and records, stored before the app starts (the shell's view model loads the tags once). */
    @get:Rule(order = 1) val seeded = object : org.junit.rules.TestWatcher() {
        // At order 1, this runs after login (order 0) and before MainActivity launches (order 2).
        // The token is therefore valid here, and the shell loads the seeded tags on its first
        // load.
        override fun starting(description: org.junit.runner.Description) {
            // Seed data is chosen by test method name: renaming a test drops its data, and
            // unlisted tests get none. treeCollapseCardsAndSearch stores two 工作/会议 records, which
            // the tree shows as 2次.
            when (description.methodName) {
                "treeCollapseCardsAndSearch" -> { seed("工作", "工作/会议", "学习"); record("工作/会议", 9); record("工作/会议", 11) }
                "addRootTagAndRefuseDuplicate" -> seed("学习")
                "renameMoveAndColourFollowTheRecords" -> { seed("工作", "学习"); record("学习", 9) }
                "archiveRestoreAndDeleteWithConfirm" -> seed("工作", "工作/会议", "学习")
            }
        }
    }
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()
    /**
     * A getter for the same reason as the session rule's ordering: the token exists only after
     * LoggedInRule has run.
     */
    private val token get() = session.account.token

    private fun seed(vararg tags: String) =
        backendCall("PUT", "auth/profile", mapOf("settings" to mapOf("customTags" to tags.toList())), token = token)

    /**
     * Posts a half-hour record on a fixed day whose content and single tag are both the tag path.
     * %02d pads the hour, so 9 gives 09:00 to 09:30.
     */
    private fun record(tag: String, hour: Int) = backendCall("POST", "records", mapOf(
        "startTime" to "2024-03-05T%02d:00:00+08:00".format(hour), "endTime" to "2024-03-05T%02d:30:00+08:00".format(hour),
        "content" to tag, "tags" to listOf(tag),
    ), token = token)

    /**
     * Returns the user object from auth/me; customTags, archivedTags and tagColors are all read
     * from it.
     */
    private fun user() = backendCall("GET", "auth/me", token = token).asJsonObject["user"].asJsonObject
    private fun customTags() = user()["settings"].asJsonObject["customTags"].asJsonArray.map { it.asString }

    /** 我的 → 标签管理 → 标签工具 (tag_tools), as the user gets there. */
    private fun open() {
        // Reuses the shared path past the scene prompt to the 我的 tab, then scrolls to the 标签管理
        // row.
        compose.openMeTab(session)
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("标签管理"))
        compose.onNodeWithText("标签管理").performClick()
        compose.onNodeWithContentDescription("标签工具").performClick()
        // The add button's description appears only on tag_tools, so finding it means the screen
        // has opened.
        waitFor("添加标签", description = true)
    }

    /**
     * Waits until the count equals count, so passing 0 waits for the text to disappear. With
     * description set, it matches content descriptions instead of text.
     */
    private fun waitFor(text: String, count: Int = 1, description: Boolean = false) = compose.waitUntil(15_000) {
        // Runs pending main-looper tasks on each poll, so results posted to the main thread are
        // delivered before nodes are counted.
        ShadowLooper.idleMainLooper()
        (if (description) compose.onAllNodesWithContentDescription(text).fetchSemanticsNodes().size else compose.onAllNodesWithTextCount(text)) == count
    }

    /** The dialog's buttons in order (their labels are the app's hidden strings): dismiss first, confirm last. */
    private fun dialogButtons() = compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and hasAnyAncestor(isDialog()))

    /**
     * The index runs over every node with that description in tree order. With rows 工作, 会议 and 学习,
     * index 2 is 学习's button and index 0 is 工作's.
     */
    private fun rowAction(description: String, index: Int) = compose.onAllNodesWithContentDescription(description)[index].performClick()

    @Test
    fun treeCollapseCardsAndSearch() {
        open()
        waitFor("会议")
        // 2次 is the count from the two seeded 工作/会议 records.
        compose.onNodeWithText("2次").assertExists()
        compose.onNodeWithText("学习").assertExists()
        // 工作 is the only tag with a child, so exactly one 折叠 control exists.
        compose.onNodeWithContentDescription("折叠").performClick()
        waitFor("会议", 0)
        compose.onNodeWithContentDescription("展开").performClick()
        waitFor("会议")

        compose.onNodeWithContentDescription("切换卡片视图").performClick()
        // 独立标签 is shown only in card mode, and it disappears again once the list view returns.
        waitFor("独立标签")
        compose.onNodeWithContentDescription("切换列表视图").performClick()
        waitFor("独立标签", 0)

        compose.onNodeWithContentDescription("搜索").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("会")
        // Search results show full paths: "会" matches 工作/会议 but not 学习.
        waitFor("工作/会议")
        assertEquals(0, compose.onAllNodesWithTextCount("学习"))
        compose.onNodeWithContentDescription("关闭搜索").performClick()
        waitFor("学习")
        // Returning to the library brings back its 标签工具 button, which confirms the back step
        // worked.
        compose.onNodeWithContentDescription("返回").performClick()
        waitFor("标签工具", description = true)
    }

    @Test
    fun addRootTagAndRefuseDuplicate() {
        open()
        waitFor("学习")
        compose.onNodeWithContentDescription("添加标签").performClick()
        compose.waitForIdle()
        // A non-member has no parent to pick.
        assertEquals(0, compose.onAllNodesWithTextCount("父标签（留空创建一级标签）"))
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("阅读")
        dialogButtons().onLast().performClick()
        waitFor("阅读")
        // A new root tag is appended after the existing tags.
        assertEquals(listOf("学习", "阅读"), customTags())

        compose.onNodeWithContentDescription("添加标签").performClick()
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("学习")
        dialogButtons().onLast().performClick()
        // A duplicate name produces this message, and the stored list stays unchanged.
        waitFor("标签「学习」已存在")
        assertEquals(listOf("学习", "阅读"), customTags())
    }

    @Test
    fun renameMoveAndColourFollowTheRecords() {
        open()
        waitFor("学习")
        // A tap on a row opens its editor.
        compose.onNodeWithText("学习").performClick()
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("读书")
        compose.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.DropdownList)).performClick()
        compose.onNode(hasText("工作") and hasAnyAncestor(isPopup())).performClick()
        colourDots()[2].performClick()
        dialogButtons().onLast().performClick()
        // Renaming to 读书 and moving under 工作 yields the single path 工作/读书, which replaces 学习.
        compose.waitUntil(15_000) { customTags() == listOf("工作", "工作/读书") }
        // The tree row, once the editor (whose field also reads 读书) has closed.
        compose.waitUntil(15_000) { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() && compose.onAllNodesWithTextCount("读书") == 1 }
        // The one seeded record must now carry the new path, so a rename or move also rewrites the
        // tags on stored records.
        val stored = backendCall("GET", "records", token = token).asJsonObject["records"].asJsonArray.single().asJsonObject
        assertEquals("工作/读书", stored["tags"].asJsonArray.single().asString)
        // Colours are keyed by full path in user.tagColors.
        assertEquals("#3B82F6", user()["tagColors"].asJsonObject["工作/读书"].asString)

        // Clearing the colour: tap the selected swatch again.
        compose.onNodeWithText("读书").performClick()
        // The third swatch is already selected, so tapping it again clears the colour, and the key
        // is removed from tagColors.
        colourDots()[2].performClick()
        dialogButtons().onLast().performClick()
        compose.waitUntil(15_000) { !user()["tagColors"].asJsonObject.has("工作/读书") }
    }

    @Test
    fun archiveRestoreAndDeleteWithConfirm() {
        open()
        waitFor("会议")
        // Rows: 工作, 会议, 学习.
        rowAction("归档", 2)
        compose.onNodeWithText("归档标签").assertExists()
        compose.onNodeWithText("归档").performClick()
        waitFor("已归档（1）")
        compose.onNodeWithContentDescription("恢复").performClick()
        compose.onNodeWithText("恢复标签").assertExists()
        compose.onNodeWithText("恢复").performClick()
        waitFor("已归档（1）", 0)
        // After restore, archivedTags is stored as an empty array.
        assertTrue(user()["settings"].asJsonObject["archivedTags"].asJsonArray.isEmpty)

        // Index 0 is 工作, the parent, so the confirm text warns that its children are deleted too.
        rowAction("删除", 0)
        waitFor("确定删除「工作」及其所有子标签吗？\n\n此操作不可撤销，历史记录中的标签不会被清除。")
        dialogButtons().onLast().performClick()
        waitFor("会议", 0)
        // Deleting 工作 also removes 工作/会议, leaving only 学习.
        assertEquals(listOf("学习"), customTags())
    }

    /** The edit dialog's 25 colour swatches, in palette order. */
    private fun colourDots() = compose.onAllNodes(
        hasClickAction() and hasAnyAncestor(isDialog()) and !hasSetTextAction() and
            SemanticsMatcher("no role") { SemanticsProperties.Role !in it.config } and
            SemanticsMatcher("no text") { SemanticsProperties.Text !in it.config && SemanticsActions.OnClick in it.config }
    )
}
