/*
 * Entry and login jobs, from MainActivity with consent given and no session, against
 * the stand-in backend.
 */
package com.almevio.android

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.semantics.SemanticsProperties
import com.almevio.android.ui.workspace.MobilePublicLinks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Order 0 makes this the outer rule, in place before MainActivity is launched.
     */
    @get:Rule(order = 0)
    val backend = ConsentedRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Polls for up to ten seconds until a node with the text exists. substring is for messages
     * whose full text varies.
     */
    private fun waitForText(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount(text, substring) > 0 }

    private fun tap(text: String) {
        val node = compose.onNodeWithText(text)
        runCatching { node.performScrollTo() } // dialogs don't scroll
        node.performClick()
    }

    /**
     * Finds the one text-input node that carries the label text. Two inputs with the same label
     * would make onNode fail.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    /**
     * agree false leaves the agreement box unticked, so a test can check the refusal.
     */
    private fun openLogin(agree: Boolean = true) {
        tap("登录 / 注册")
        if (agree) tap("我已阅读并同意")
        compose.waitForIdle()
    }

    /** The challenge the screen shows and its answer. */
    private fun captcha(): Pair<String, String> {
        // For example, a shown "12 + 7 = ?" is answered with "19".
        val pattern = Regex("([0-9]+) \\+ ([0-9]+) = \\?")
        var shown = ""
        compose.waitUntil(10_000) {
            // Searches the unmerged tree for the first node whose text matches the challenge, and
            // waits until one appears.
            shown = compose.onAllNodes(SemanticsMatcher("captcha") { node ->
                node.config.getOrElseNullable(SemanticsProperties.Text) { null }?.any { pattern.matches(it.text) } == true
            }, useUnmergedTree = true).fetchSemanticsNodes().firstOrNull()
                ?.config?.get(SemanticsProperties.Text)?.first()?.text.orEmpty()
            shown.isNotEmpty()
        }
        // The wait above has ensured shown matches the pattern.
        val (a, b) = pattern.find(shown)!!.destructured
        return shown to (a.toInt() + b.toInt()).toString()
    }

    /**
     * Reads the challenge anew on each call, so the answer fits what is shown at that moment.
     */
    private fun passwordLogin(email: String, password: String) {
        field("邮箱地址").performTextInput(email)
        field("密码").performTextInput(password)
        field("图形验证码").performTextInput(captcha().second)
        tap("登录")
    }

    /** Signed in: the token is saved and the entry screen has given way to the main screen. */
    private fun mainScreenShown() = compose.waitUntil(10_000) {
        // Both must hold: a non-empty auth_token is stored, and the agreement text of the entry
        // screen is gone.
        compose.activity.getSharedPreferences("almevio_prefs", Context.MODE_PRIVATE).getString("auth_token", "")!!.isNotEmpty() &&
            compose.onAllNodesWithTextCount("我已阅读并同意") == 0
    }

    @Test
    fun welcomeNeedsAgreementAndOffersGuestAndPublicPages() {
        // The login is tapped without agreement to get the refusal. Then the terms link and the
        // guest path are checked, and the flow returns to the login form.
        openLogin(agree = false)
        field("邮箱地址").performTextInput("someone@example.com")
        tap("登录")
        waitForText("请先阅读并勾选同意协议")
        tap("服务协议")
        // Robolectric records the started intent instead of opening it, so its action and URL can
        // be checked.
        val opened = shadowOf(compose.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(MobilePublicLinks.terms, opened.dataString)
        tap("返回欢迎页")
        tap("暂不登录，先看看")
        compose.waitForIdle()
        tap("登录 / 注册")
        compose.onNodeWithText("密码登录").assertIsDisplayed()
    }

    @Test
    fun guestReadsPublicPagesAndTheLoginPromptLeadsBack() {
        // A guest walks through the public pages, and the login prompt leads back to the login
        // form.
        tap("暂不登录，先看看")
        tap("关于")
        tap("意见反馈")
        tap("查看权益")
        tap("去登录")
        waitForText("密码登录")
    }

    @Test
    fun captchaShowsTheChallengeAndRefreshes() {
        // Tapping the challenge text refreshes it. A refresh can show the same numbers again, so
        // up to three taps are made, each only while the text still equals the first.
        openLogin()
        val first = captcha().first
        var next = first
        repeat(3) {
            if (next == first) {
                tap(next)
                // Done when the old text is gone or a different challenge has replaced it.
                compose.waitUntil(10_000) { compose.onAllNodesWithTextCount(next) == 0 || captcha().first != next }
                next = captcha().first
            }
        }
        assertNotEquals(first, next)
    }

    @Test
    fun passwordLoginRefusesWrongPasswordThenSignsInAndRemembersEmail() {
        val account = registerAccount()
        openLogin()
        val refused = captcha().first
        passwordLogin(account.email, "wrong-password")
        waitForText("邮箱或密码错误", substring = true)
        // The new captcha is fetched after the error shows; one with the same two numbers looks
        // the same, hence the time bound.
        val refusedAt = System.currentTimeMillis()
        compose.waitUntil(10_000) { captcha().first != refused || System.currentTimeMillis() - refusedAt > 2_000 }
        compose.onNodeWithText("密码登录").assertExists()
        // Ticked before the successful login, so that login stores last_login_email.
        tap("记住邮箱")
        // The input is kept; the refused captcha was replaced by a new one.
        field("密码").performTextClearance()
        field("密码").performTextInput(account.password)
        field("图形验证码").performTextClearance()
        field("图形验证码").performTextInput(captcha().second)
        tap("登录")
        mainScreenShown()
        val prefs = compose.activity.getSharedPreferences("almevio_prefs", Context.MODE_PRIVATE)
        assertEquals(account.email, prefs.getString("last_login_email", ""))
        // Logging out returns to the entry screen, whose login form holds the remembered address.
        prefs.edit().remove("auth_token").commit()
        waitForText("登录 / 注册")
        openLogin()
        // The remembered address should already fill the login form.
        compose.onNodeWithText(account.email).assertExists()
    }

    @Test
    fun scenePromptOpensOncePerToken() {
        val account = registerAccount()
        openLogin()
        passwordLogin(account.email, account.password)
        // A new account has picked no scenes: the shell opens the scene prompt once for its token.
        waitForText("选择场景")
        tap("返回")
        // Recreation keeps the stored token. The prompt must not return, so the "once per token"
        // record cannot be held only in memory.
        compose.activityRule.scenario.recreate()
        waitForText("今日记录")
        compose.waitForIdle()
        assertEquals(0, compose.onAllNodesWithTextCount("选择场景"))
    }

    @Test
    fun codeLoginSendsWithCooldownRefusesAWrongCodeAndSignsIn() {
        val account = registerAccount()
        openLogin()
        tap("验证码登录")
        field("邮箱地址").performTextInput(account.email)
        // The cooldown text holds a changing number of seconds, so it is matched as a substring.
        tap("获取验证码")
        waitForText("秒后重发", substring = true)
        // A wrong code is entered first to get the refusal. mailedCode then supplies the code
        // actually mailed.
        field("验证码").performTextInput("000000")
        tap("登录")
        waitForText("验证码错误或已过期", substring = true)
        field("验证码").performTextClearance()
        field("验证码").performTextInput(mailedCode(account.email))
        tap("登录")
        mainScreenShown()
    }

    @Test
    fun forgotPasswordSendsTheResetMail() {
        val account = registerAccount()
        openLogin()
        field("邮箱地址").performTextInput(account.email)
        tap("忘记密码？")
        tap("发送重置邮件")
        waitForText("重置密码邮件已发送，请查收邮箱")
        assertEquals("重置密码", lastMail(account.email)!!.subject)
    }

    private fun startRegistration(email: String) {
        openLogin()
        tap("没有账号？注册")
        field("邮箱地址").performTextInput(email)
        tap("发送验证邮件")
        waitForText("验证邮件已发送，请点击邮件中的链接")
    }

    @Test
    fun registerByCheckAfterTheLinkAndCompletes() {
        // nanoTime makes each run's address new, so the backend store has no account for it yet.
        val email = "new-${System.nanoTime()}@example.com"
        startRegistration(email)
        // Tapped before the link is followed, to get the not-verified message first.
        tap("我已完成验证")
        waitForText("邮箱尚未验证，请先点击邮件里的验证链接")
        followMailedLink(email)
        tap("我已完成验证")
        waitForText("完成注册")
        field("昵称").performTextInput("新用户")
        // Five characters trip the six-character rule. performTextInput later appends "6", giving
        // "123456".
        field("密码").performTextInput("12345")
        field("图形验证码").performTextInput(captcha().second)
        tap("完成注册")
        waitForText("密码至少 6 位")
        field("密码").performTextInput("6")
        tap("完成注册")
        mainScreenShown()
        // Checks that the nickname reached the backend's stored account, not only the screen.
        assertEquals("新用户", backend.server.store.account(email)!!.nickname)
    }

    @Test
    fun registrationIsNoticedByTheForegroundPoll() {
        val email = "poll-${System.nanoTime()}@example.com"
        startRegistration(email)
        followMailedLink(email)
        // Moves the Compose clock and the main looper forward, so a timed poll can notice the
        // verification without a tap on 我已完成验证.
        compose.mainClock.advanceTimeBy(3_500)
        org.robolectric.shadows.ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS)
        waitForText("完成注册")
    }

    @Test
    fun wechatLoginReportsItIsUnavailable() {
        openLogin()
        // Tapping the WeChat login should only report that WeChat login is unavailable.
        tap("使用微信登录")
        waitForText("微信登录暂不可用，请使用邮箱登录")
    }
}
