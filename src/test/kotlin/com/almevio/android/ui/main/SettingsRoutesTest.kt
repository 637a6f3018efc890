/*
 * Settings, preferences, profile, account switcher and theme from MainActivity, logged in through
 * the stand-in, reached as the app reaches them: the 我的 tab's rows, then the rows of each screen.
 */
package com.almevio.android.ui.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.almevio.android.LoggedInRule
import com.almevio.android.MainActivity
import com.almevio.android.TestAccount
import com.almevio.android.backendCall
import com.almevio.android.data.repository.AuthRepository
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.registerAccount
import com.almevio.android.ui.theme.MobileThemes
import com.almevio.android.ui.workspace.MobileSceneViewModel
import com.almevio.android.utils.AccountManager
import com.almevio.android.utils.TokenManager
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.Instant
import com.almevio.android.ui.me.MobileOverview
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
// The account switch restarts the activity; it runs first, before the other tests' sessions
// have passed through the process-wide engines.
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
class SettingsRoutesTest {
    @get:Rule(order = 0) val session = LoggedInRule("设置用户")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Idles the main looper on each poll and fails after 15 seconds.
     */
    private fun waitForText(text: String) = compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(); compose.onAllNodesWithTextCount(text) > 0 }
    private fun tap(text: String) {
        // Excludes scrollable nodes that are selectable groups, so the scroll targets the content
        // list; runCatching ignores the case where the text cannot be scrolled to.
        runCatching { compose.onNode(hasScrollAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.SelectableGroup)).performScrollToNode(hasText(text)) }
        compose.onNode(hasText(text) and hasClickAction()).performClick()
        compose.waitForIdle()
    }
    /**
     * Sends back through the activity's OnBackPressedDispatcher, the same path as system back.
     */
    private fun back() { compose.activity.onBackPressedDispatcher.onBackPressed(); compose.waitForIdle() }
    /**
     * Built fresh on each call from the current compose.activity, which after a recreate is the
     * new activity instance.
     */
    private fun tokens() = TokenManager(compose.activity)

    /** The 我的 tab, once the first screen has loaded and a new account's scene prompt is dismissed. */
    private fun openMe() {
        waitForText("今日记录")
        // Waits until the scene view model has checked the prompt for this token, so a prompt that
        // is going to show is already on screen when the check below runs and cannot cover the tab
        // afterwards.
        compose.waitUntil(10_000) { tokens().getToken() in MobileSceneViewModel.promptChecked }
        compose.waitForIdle()
        if (compose.onAllNodesWithTextCount("选择场景") > 0) compose.onNodeWithText("返回").performClick()
        // Only selectable nodes define the Selected key, so this matches the navigation tab rather
        // than any other 我的 text.
        compose.onNode(hasText("我的") and SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected)).performClick()
        waitForText("偏好设置")
    }

    /** Logs in through the app's repository, as the entry screen does (which saves the account). */
    private fun appLogin(account: TestAccount) = runBlocking {
        val repo = AuthRepository(compose.activity)
        val captcha = repo.getCaptcha().getOrThrow()
        // Pulls two non-negative integers out of the captcha question with the regex and sums
        // them; for example, a question containing ">12 + 7 = ?<" gives the answer "19". The !!
        // throws if the question does not match.
        val (a, b) = Regex(">([0-9]+) \\+ ([0-9]+) = \\?<").find(captcha.question)!!.destructured
        // getOrThrow turns a failed login result into an exception, which fails the test.
        repo.login(account.email, account.password, captcha.id, (a.toInt() + b.toInt()).toString()).getOrThrow()
    }

    @Test
    fun preferencesRowsClearCacheAndLogoutConfirm() {
        openMe()
        tap("偏好设置")
        waitForText("设置用户")
        tap("切换账号")
        waitForText("+ 添加账号")
        back()
        tap("主题")
        waitForText("云白经典")
        back()
        tap("高级与系统设置")
        waitForText("\u8bbe\u7f6e")
        back()
        tap("清除本地缓存")
        tap("清除")
        waitForText("缓存已清除")
        tap("好的")
        tap("退出登录")
        tap("取消")
        // Cancelling leaves the stored token unchanged; confirming below clears it to the empty
        // string.
        assertEquals(session.account.token, tokens().getToken())
        tap("退出登录")
        tap("退出")
        waitForText("登录 / 注册")
        assertEquals("", tokens().getToken())
    }

    @Test
    fun themeFreeAppliesAndPersists_vipOnlyPreviewsAndOffersMembership_system() {
        openMe()
        tap("主题设置")
        // Picking a VIP theme only sets the preview key and offers membership; cancelling clears
        // the preview, and the saved key is left alone.
        val vip = MobileThemes.getVipThemes().first()
        tap(vip.name)
        assertEquals(vip.key, MobileThemes.previewKey.value)
        compose.onNodeWithText("开通会员").assertExists()
        tap("取消")
        assertNull(MobileThemes.previewKey.value)
        tap("跟随系统")
        assertEquals("system", MobileThemes.key.value)
        tap("云白经典")
        assertEquals("classic", MobileThemes.key.value)
        // A restart reads the saved choice back.
        MobileThemes.key.value = "liquid"
        compose.activityRule.scenario.recreate()
        compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(); MobileThemes.key.value == "classic" }
    }

    @Test
    fun accountSwitcherRemoveSwitchAndAdd() {
        openMe()
        // Registers three accounts and logs each one into the app's repository in turn, so the app
        // saves all three.
        val (a, b, c) = listOf("甲", "乙", "丙").map { registerAccount(it).also(::appLogin) }
        // 26 × 3,600,000 ms is 26 hours after the start of the overview week, so the record falls
        // inside the week the 我的 tab summarizes.
        val start = MobileOverview.week().start + 26 * 3_600_000L
        backendCall("POST", "records", mapOf(
            "startTime" to Instant.ofEpochMilli(start).toString(), "endTime" to Instant.ofEpochMilli(start + 3_600_000L).toString(),
            "content" to "乙的记录", "tags" to listOf("乙的记录"),
        ), token = b.token)
        tap("切换登录")
        waitForText(c.email)
        compose.onNodeWithText("当前").assertExists()
        // The second remove icon in the list; the assertions below show it belonged to the first
        // account, leaving the saved list as c then b.
        compose.onAllNodesWithContentDescription("移除")[1].performClick()
        tap("移除")
        assertEquals(listOf(c.email, b.email), AccountManager.getSavedAccounts(compose.activity).map { it.email })
        compose.onNodeWithText(a.email).assertDoesNotExist()
        tap(b.email)
        tap("切换")
        // The switch restarts the activity: the switcher shows the other account as current, and
        // the 我的 tab below it that account's records.
        compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(); tokens().getUser()?.email == b.email }
        waitForText(c.email)
        back()
        // The switch recreates the activity and reloads the tab, so this keeps retrying the scroll
        // until b's record exists in the content list.
        compose.waitUntil(15_000) {
            ShadowLooper.idleMainLooper()
            runCatching { compose.onNode(hasScrollAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.SelectableGroup)).performScrollToNode(hasText("乙的记录")) }.isSuccess
        }
        tap("切换登录")
        tap("+ 添加账号")
        waitForText("登录 / 注册")
    }

    @Test
    fun nativeSettingsRowsPrivacyAndDeleteAccount() {
        openMe()
        tap("偏好设置")
        tap("高级与系统设置")
        // The row titles are written as escapes in MobileNativeSettingsContent; the test uses them as written.
        tap("\u5207\u6362\u8D26\u53F7")
        waitForText("+ 添加账号")
        back()
        tap("\u9690\u79C1\u653F\u7B56")
        // The privacy row starts an external view intent; the shadow activity captures it, and the
        // test checks its data string.
        assertEquals("https://privacy.example/almevio-privacy/", shadowOf(compose.activity).nextStartedActivity.dataString)
        tap("\u9000\u51FA\u767B\u5F55")
        tap("取消")
        tap("\u6CE8\u9500\u8D26\u6237")
        tap("永久注销")
        waitForText("登录 / 注册")
        // After permanent deletion the entry screen shows, and the server store no longer holds an
        // account for the email.
        assertNull(session.server.store.account(session.account.email))
    }

    @Test
    fun nativeSettingsLogoutConfirmReturnsToTheEntryScreen() {
        openMe()
        tap("偏好设置")
        tap("高级与系统设置")
        tap("\u9000\u51FA\u767B\u5F55")
        tap("退出")
        waitForText("登录 / 注册")
        // Confirming logout in this screen clears the token to the empty string, as it does in the
        // preferences screen.
        assertEquals("", tokens().getToken())
    }

    @Test
    fun profileNicknameLimitSaveAndAvatarUpload() {
        // Registers a content URI with the shadow resolver so reading it returns the PNG bytes
        // below.
        val picked = Uri.parse("content://media/picked/1")
        // An 8×8 ARGB bitmap compressed to PNG at quality 100.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        shadowOf(compose.activity.contentResolver).registerInputStreamSupplier(picked) { ByteArrayInputStream(png) }
        openMe()
        tap("偏好设置")
        tap("高级与系统设置")
        tap("\u4E2A\u4EBA\u8D44\u6599")
        waitForText("点击更换头像")
        val field = compose.onNode(hasSetTextAction())
        // 21 characters; afterwards the old nickname is still shown, so the over-long name is not
        // taken.
        field.performTextReplacement("一二三四五六七八九十一二三四五六七八九十多")
        compose.onNodeWithText("设置用户").assertExists()
        field.performTextReplacement("新的昵称")
        tap("保存")
        waitForText("保存成功")
        val me = { backendCall("GET", "auth/me", token = session.account.token).asJsonObject["user"].asJsonObject }
        assertEquals("新的昵称", me()["nickname"].asString)
        // The gallery answers the pick with one small PNG.
        tap("新")
        // The tap above starts a pick for a result; the shadow captures that request, and the test
        // answers it with RESULT_OK and the registered URI.
        val shadow = shadowOf(compose.activity)
        val request = shadow.nextStartedActivityForResult
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked))
        compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(); compose.onAllNodesWithContentDescription("头像").fetchSemanticsNodes().isNotEmpty() }
        // The avatar stored on the server after the upload must equal the one saved in the local
        // user.
        assertEquals(me()["avatar"].asString, tokens().getUser()?.avatar)
        // Back on 设置, the header and the 个人资料 row both show the saved name.
        back()
        // Exactly two nodes show the new name once the 设置 screen has refreshed.
        compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(); compose.onAllNodesWithTextCount("新的昵称") == 2 }
    }
}
