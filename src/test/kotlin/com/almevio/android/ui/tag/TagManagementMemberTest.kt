/*
 * 标签管理 for a paying member: a new tag may take a parent. The screen alone, with a member's
 * stored user: the stand-in's accounts are all unpaid, and the app's home screen refreshes the
 * stored user from them.
 */
package com.almevio.android.ui.tag

import android.app.Application
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.almevio.android.ComposeHostRule
import com.almevio.android.LoggedInRule
import com.almevio.android.backendCall
import com.almevio.android.onAllNodesWithTextCount
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Builds TagManagementScreen directly instead of launching MainActivity. The member user written
 * to shared preferences is therefore the user the view model reads. Rule order matters: the
 * session logs in first, then the host rule runs, then the compose rule.
 */
@RunWith(RobolectricTestRunner::class)
class TagManagementMemberTest {
    @get:Rule(order = 0) val session = LoggedInRule("标签会员")
    @get:Rule(order = 1) val host = ComposeHostRule()
    @get:Rule(order = 2) val compose = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * This is a getter, so the token is read from the session rule when each request is made,
     * after the rule has logged in. A plain val would be evaluated when the class is constructed,
     * before any rule runs.
     */
    private val token get() = session.account.token

    /**
     * Sends the whole list as the customTags setting through PUT auth/profile, so the order given
     * here is the order the screen loads.
     */
    private fun seed(vararg tags: String) =
        backendCall("PUT", "auth/profile", mapOf("settings" to mapOf("customTags" to tags.toList())), token = token)

    /**
     * Reads user.settings.customTags from auth/me as strings, in stored order. If a level is
     * missing, the chain throws inside the waitUntil condition instead of returning false.
     */
    private fun customTags() = backendCall("GET", "auth/me", token = token).asJsonObject["user"].asJsonObject["settings"].asJsonObject["customTags"].asJsonArray.map { it.asString }

    /**
     * Waits for exactly one match. If the same text shows twice, for example in the tree and in an
     * open dialog, it keeps waiting until the count settles.
     */
    private fun waitFor(text: String) = compose.waitUntil(15_000) { compose.onAllNodesWithTextCount(text) == 1 }

    /** The dialog's buttons in order (their labels are the app's hidden strings): dismiss first, confirm last. */
    private fun dialogButtons() = compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and hasAnyAncestor(isDialog()))

    @Test
    fun memberAddsUnderAParent() {
        // Seeded before setContent, so the view model's first load already has 学习 to offer as a
        // parent.
        seed("学习")
        // The app's stored user, as a paying member.
        val member = com.google.gson.JsonParser.parseString(session.account.userJson).asJsonObject.apply {
            getAsJsonObject("subscription").apply { addProperty("planType", "monthly"); addProperty("isActive", true) }
        }
        // commit() writes synchronously, so the member JSON is stored before the view model is
        // constructed on the next line.
        app.getSharedPreferences("almevio_prefs", android.content.Context.MODE_PRIVATE).edit().putString("user_info", member.toString()).commit()
        compose.setContent { TagManagementScreen(com.almevio.android.viewmodel.TagManagementViewModel(app)) }
        waitFor("学习")
        compose.onNodeWithContentDescription("添加标签").performClick()
        // This field label appears only for a member; TagManagementScreenTest asserts that it is
        // absent for a non-member.
        compose.onNodeWithText("父标签（留空创建一级标签）").assertExists()
        // Limited to text fields inside the dialog, so the screen's own search field cannot match.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("英语")
        compose.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.DropdownList)).performClick()
        // The option is matched inside the popup, so the 学习 row in the tree behind the dialog is
        // not the node clicked.
        compose.onNode(hasText("学习") and hasAnyAncestor(isPopup())).performClick()
        dialogButtons().onLast().performClick()
        // A child is stored as its full path, "parent/name". The existing root keeps its place and
        // the new path is appended after it.
        compose.waitUntil(15_000) { customTags() == listOf("学习", "学习/英语") }
    }

}
