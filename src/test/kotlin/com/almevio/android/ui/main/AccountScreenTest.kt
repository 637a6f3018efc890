/*
 * The account screen (route profile_edit) from MainActivity, logged in through the stand-in,
 * reached as the app reaches it: 我的 → 偏好设置 → 个人资料. Its dialogs hold text fields, so the
 * window keeps Robolectric's default width (DIALOG_TEXT_QUALIFIERS).
 */
package com.almevio.android.ui.main

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.almevio.android.DIALOG_TEXT_QUALIFIERS
import com.almevio.android.LoggedInRule
import com.almevio.android.MainActivity
import com.almevio.android.backendCall
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.ui.workspace.MobileSceneViewModel
import com.almevio.android.utils.TokenManager
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * Walks the account screen end to end against the backend. Each check reads the saved values back
 * through auth/me or the server store, so it does not trust what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = DIALOG_TEXT_QUALIFIERS)
class AccountScreenTest {
    /**
     * Order 0 makes this rule the outermost one. Its setup therefore runs before the compose rule
     * at order 1 launches MainActivity.
     */
    @get:Rule(order = 0) val session = LoggedInRule("资料用户")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Polls for up to 15 s and idles Robolectric's main looper before each check, so posted work
     * runs before the condition is read. waitUntil throws if the time runs out.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(); condition() }
    private fun waitForText(text: String, substring: Boolean = false) = waitFor { compose.onAllNodesWithTextCount(text, substring) > 0 }
    private fun tap(text: String) {
        // Scrolls the first scrollable node that is not a selectable group to the row. runCatching
        // ignores the failure when no such list holds the text, for example inside a dialog.
        runCatching { compose.onNode(hasScrollAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.SelectableGroup)).performScrollToNode(hasText(text)) }
        // The rows are disabled while a save reloads the account: wait until this one takes taps.
        waitFor { compose.onAllNodes(hasText(text) and hasClickAction() and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        // Matching hasClickAction and isEnabled again picks the row itself, not a plain label with
        // the same text.
        compose.onNode(hasText(text) and hasClickAction() and isEnabled()).performClick()
    }
    /**
     * Reads the user from the backend directly, so the assertions below check what the server
     * stored.
     */
    private fun me() = backendCall("GET", "auth/me", token = session.account.token).asJsonObject["user"].asJsonObject

    /**
     * Waits until exactly count editable fields exist: 1 in the nickname dialog, 3 in the password
     * dialog.
     */
    private fun fields(count: Int) = compose.onAllNodes(hasSetTextAction()).also { waitFor { it.fetchSemanticsNodes().size == count } }

    private fun openAccount() {
        waitForText("今日记录")
        // Wait until the scene prompt check is recorded for this token. Otherwise the prompt could
        // appear after the test on the next line and cover the tabs.
        waitFor { TokenManager(compose.activity).getToken() in MobileSceneViewModel.promptChecked }
        if (compose.onAllNodesWithTextCount("选择场景") > 0) compose.onNodeWithText("返回").performClick()
        // Requiring the Selected key matches the bottom tab rather than any other node with this
        // text.
        compose.onNode(hasText("我的") and SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected)).performClick()
        waitForText("偏好设置")
        tap("偏好设置")
        tap("个人资料")
        // The account email appearing marks the profile screen as loaded.
        waitForText(session.account.email)
    }

    @Test
    fun nicknameAndTimeZoneSaved_passwordMismatchRefusedThenChanged() {
        openAccount()

        tap("昵称")
        fields(1)[0].performTextReplacement("新名字")
        tap("保存")
        waitFor { me()["nickname"].asString == "新名字" }
        // The server saves first; the locally stored user follows, so each one gets its own wait.
        waitFor { TokenManager(compose.activity).getUser()?.nickname == "新名字" }

        tap("时区")
        tap("东京（UTC+9）")
        waitFor { me()["timezone"].asString == "Asia/Tokyo" }
        // The time zone dialog must be gone before the next row can be tapped.
        waitFor { compose.onAllNodesWithTextCount("关闭") == 0 }

        tap("修改密码")
        val fields = fields(3)
        fields[0].performTextReplacement(session.account.password)
        fields[1].performTextReplacement("newpass1")
        fields[2].performTextReplacement("newpass2")
        tap("保存")
        // The mismatch keeps the dialog open, so the same three field handles stay valid below.
        waitForText("两次一致", substring = true)
        fields[2].performTextReplacement("newpass1")
        tap("保存")
        waitFor { session.server.store.account(session.account.email)?.password == "newpass1" }
        waitFor { compose.onAllNodesWithTextCount("确认新密码") == 0 }
        // The password change must leave the nickname saved earlier untouched.
        assertEquals("新名字", me()["nickname"].asString)
    }

    @Test
    fun avatarPickedThroughTheCardIsUploadedAndShown() {
        val picked = Uri.parse("content://media/picked/2")
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // Registered before launch, so opening the picked URI yields a real 8×8 PNG.
        shadowOf(compose.activity.contentResolver).registerInputStreamSupplier(picked) { ByteArrayInputStream(png) }
        openAccount()
        // The account card opens the native profile, whose avatar is picked from the gallery.
        tap("\u66f4\u6362\u5934\u50cf")
        waitForText("点击更换头像")
        // 资 is the first character of the session's name 资料用户. Tapping it starts the gallery pick.
        tap("资")
        val shadow = shadowOf(compose.activity)
        // Nothing runs the picker, so the shadow returns RESULT_OK with the URI to the intent
        // started for a result.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
        // The avatar field is treated as not uploaded while it is absent, JSON null or empty.
        waitFor { me()["avatar"]?.takeUnless { it.isJsonNull }?.asString.orEmpty().isNotEmpty() }
        compose.activity.onBackPressedDispatcher.onBackPressed()
        waitForText(session.account.email)
        waitFor { compose.onAllNodesWithContentDescription("\u66f4\u6362\u5934\u50cf").fetchSemanticsNodes().isNotEmpty() }
    }
}
