/*
 * Scene onboarding from MainActivity: a new account that signs in gets the shell's scene prompt
 * (mobile_scene);
 * pick two scenes and their tags and save, skip, and a profile changed elsewhere (409) reloads.
 */
package com.almevio.android.ui.workspace

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.almevio.android.ConsentedRule
import com.almevio.android.TestAccount
import com.almevio.android.registerAccount
import org.junit.Before
import com.almevio.android.MainActivity
import com.almevio.android.backendCall
import com.almevio.android.onAllNodesWithTextCount
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Each test begins signed in with the scene prompt on screen, drives the prompt through the UI,
 * and then checks the result by reading the scene profile back from the backend with the account's
 * token.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SceneTest {
    /**
     * Order 0 makes this rule wrap the activity rule, so what it sets up is in place before
     * MainActivity starts and stays until the activity rule has finished.
     */
    @get:Rule(order = 0) val backend = ConsentedRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Set in signIn before any test body runs; profile() relies on its token.
     */
    private lateinit var account: TestAccount

    /** Signs in with the password on the entry screen; the shell then checks the scene profile. */
    @Before
    fun signIn() {
        // The account exists on the backend first, so the UI sign-in below uses its real email and
        // password.
        account = registerAccount("场景用户")
        waitFor("登录 / 注册")
        compose.onNodeWithText("登录 / 注册").performClick()
        compose.onNodeWithText("我已阅读并同意").performClick()
        compose.waitForIdle()
        // The image code is an addition shown as text, such as "3 + 4 = ?"; the two groups capture
        // the operands, so that example gives 7 as the answer.
        val pattern = Regex("([0-9]+) \\+ ([0-9]+) = \\?")
        var shown = ""
        compose.waitUntil(10_000) {
            // Every text node in the unmerged tree is searched, so the question is found even when
            // it sits inside a merged node; shown stays empty until one matches.
            shown = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true).fetchSemanticsNodes()
                .flatMap { it.config[SemanticsProperties.Text] }.map { it.text }.firstOrNull { pattern.matches(it) }.orEmpty()
            shown.isNotEmpty()
        }
        // waitUntil returns only after shown has matched the pattern, so find returns a match
        // here.
        val (a, b) = pattern.find(shown)!!.destructured
        // Each field is matched by its text together with a set-text action, which tells it apart
        // from a plain label with the same words.
        compose.onNode(hasSetTextAction() and hasText("邮箱地址")).performTextInput(account.email)
        compose.onNode(hasSetTextAction() and hasText("密码")).performTextInput(account.password)
        compose.onNode(hasSetTextAction() and hasText("图形验证码")).performTextInput((a.toInt() + b.toInt()).toString())
        compose.onNodeWithText("登录").performClick()
        // signIn returns only once the prompt is up; every test starts from that point.
        waitFor("选择场景")
    }

    private fun waitFor(text: String) = compose.waitUntil(15_000) { compose.onAllNodesWithTextCount(text) > 0 }
    private fun tap(text: String) {
        // The node must be enabled as well as present, so a button that is still disabled is not
        // tapped too early.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(text) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        // The click goes through the semantics action instead of a touch, so a node that is partly
        // covered still receives it; the first match wins when several nodes share the text.
        compose.onAllNodes(hasText(text) and isEnabled()).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }
    private fun profile(): JsonObject = backendCall("GET", "users/scene-profile", token = account.token).asJsonObject
    /**
     * This reads profile.current from the response and throws if either object is missing.
     */
    private fun current() = profile()["profile"].asJsonObject["current"].asJsonObject
    private fun closed() = compose.waitUntil(15_000) { compose.onAllNodesWithTextCount("选择场景") == 0 }

    @Test
    fun pickTwoScenesAndTagsThenSave() {
        waitFor("学生 / 备考")
        tap("学生 / 备考")
        tap("职场工作")
        // A third scene is refused.
        tap("日常生活")
        // The refusal message shows that the third tap was rejected.
        waitFor("最多选择两个场景，可先取消一个。")
        // The two scenes' suggested tags come chosen; 刷题 and 会议 are left out.
        tap("下一步")
        tap("刷题")
        tap("会议")
        tap("保存")
        closed()
        // These are the two scenes' suggested tags, minus 刷题 and 会议, in the order they are
        // expected to be stored.
        val tags = listOf("上课", "自习", "阅读", "休息", "工作", "项目", "沟通", "学习")
        assertEquals(listOf("study", "work"), current()["scenes"].asJsonArray.map { it.asString })
        assertEquals(tags, current()["tags"].asJsonArray.map { it.asString })
        assertTrue(profile()["customTags"].asJsonArray.map { it.asString }.containsAll(tags))
    }

    @Test
    fun skipStoresTheChoice() {
        waitFor("学生 / 备考")
        tap("跳过")
        closed()
        assertEquals("skipped", current()["choice"].asString)
        // After skipping, the prompt is no longer offered: eligible is false.
        assertEquals(false, profile()["eligible"].asBoolean)
    }

    @Test
    fun aProfileChangedElsewhereReloads() {
        waitFor("学生 / 备考")
        // Another device saves first: the app's revision is now stale.
        backendCall("PUT", "users/scene-profile", mapOf("choice" to "selected", "scenes" to listOf("creator"), "tags" to emptyList<String>(), "revision" to 0), account.token)
        tap("日常生活")
        tap("下一步")
        tap("保存")
        waitFor("选择已在其他端更新，请核对后重新确认。")
        // The reload shows the other device's choice; saving it again goes through.
        tap("下一步")
        // 选题 appearing shows that the tag step now follows the reloaded scene.
        waitFor("选题")
        tap("保存")
        closed()
        assertEquals(listOf("creator"), current()["scenes"].asJsonArray.map { it.asString })
        // The revision is 2: it was 1 after the PUT above, and the app's successful save after the
        // reload raised it once more.
        assertEquals(2, profile()["profile"].asJsonObject["revision"].asInt)
    }
}
