/*
 * The 我的 tab from MainActivity against the stand-in: overview numbers and this week's categories
 * from stored records, the unpaid plan card, a failed load and its retry, the tags section, rows,
 * the binding dialog, account switching and logout with confirm, and a reply to my post counted on
 * the 交流中心 row.
 */
package com.almevio.android.ui

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.almevio.android.LoggedInRule
import com.almevio.android.MainActivity
import com.almevio.android.TestBackend
import com.almevio.android.backendCall
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.registerAccount
import com.almevio.android.ui.me.MobileOverview
import com.almevio.android.ui.settings.openMeTab
import com.google.gson.JsonArray
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Rule order matters: the session rule (order 0) runs before the compose rule (order 1). Whatever
 * the session rule sets up is therefore done before MainActivity launches, and records posted
 * inside a test still land before the 我的 tab is opened.
 */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class MeScreenTest {
    @get:Rule(order = 0) val session = LoggedInRule("我的用户")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Puts a record 26 hours plus startOffsetHours after MobileOverview.week().start, read as
     * epoch milliseconds by Instant.ofEpochMilli. For example, offset 2 with 30 minutes runs from
     * 28 h to 28.5 h after the week start, so both test records fall well past the week's start.
     */
    private fun record(startOffsetHours: Long, minutes: Long, tag: String) {
        val start = MobileOverview.week().start + 26 * 3_600_000L + startOffsetHours * 3_600_000L
        // Posted with the session's token, so the record belongs to the logged-in account whose
        // overview is checked.
        backendCall("POST", "records", mapOf(
            "startTime" to Instant.ofEpochMilli(start).toString(),
            "endTime" to Instant.ofEpochMilli(start + minutes * 60_000L).toString(),
            "content" to tag, "tags" to listOf(tag),
        ), token = session.account.token)
    }

    /**
     * Polls for up to 15 s until at least one node shows exactly this text.
     */
    private fun waitFor(text: String) = compose.waitUntil(15_000) { compose.onAllNodesWithTextCount(text) > 0 }

    /**
     * Opens the tab and waits for its figures before any assertion reads them.
     */
    private fun open() {
        compose.openMeTab(session)
        // Waits until no node reads "—", so the numbers asserted afterwards are the loaded ones
        // rather than a pending state.
        compose.waitUntil(15_000) { compose.onAllNodesWithTextCount("—") == 0 }
    }

    /**
     * onNode expects a single scrollable node and fails if the screen has none or several.
     */
    private fun scrollTo(text: String) = compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))

    /**
     * Scrolls first so the row is laid out before the click, then waits for idle so the screen or
     * dialog it opens is settled before the next step.
     */
    private fun tapRow(text: String) {
        scrollTo(text)
        compose.onNodeWithText(text).performClick()
        compose.waitForIdle()
    }

    @Test
    fun overviewWeekAndUnpaidPlan() {
        record(0, 60, "工作/写作")
        record(2, 30, "学习")
        open()
        // With the two stored records, exactly two nodes on the overview read "2".
        assertEquals(2, compose.onAllNodesWithTextCount("2"))
        compose.onNodeWithText("这是你使用 替码 的第 1 天").assertExists()
        scrollTo("学习")
        // The week totals 90 minutes: 60 of 90 rounds to 67% and 30 of 90 to 33%.
        compose.onNodeWithText("1h · 67%").assertExists()
        compose.onNodeWithText("30m · 33%").assertExists()
        tapRow("了解会员")
        // Without a paid plan, the membership row opens the upgrade screen, identified by its
        // headline.
        waitFor("升级会员，看得更深")
    }

    @Test
    fun aFailedLoadShowsTheErrorRowAndRetryLoads() {
        record(0, 60, "工作")
        // The backend store holds exactly one record, since single() throws otherwise; it is
        // edited in place.
        val stored = TestBackend.server.store.account(session.account.email)!!.table("records").single()
        val end = stored["endTime"].asString
        // An unparsable endTime makes the next load of the tab fail, while the original value is
        // kept in end for the retry.
        stored.addProperty("endTime", "不是时间")
        compose.openMeTab(session)
        waitFor("本次统计未能更新，已有内容保留。请重试。")
        // The value is restored before 重试 is tapped, so the retry can succeed.
        stored.addProperty("endTime", end)
        compose.onNodeWithText("重试").performClick()
        compose.waitUntil(15_000) { compose.onAllNodesWithTextCount("本次统计未能更新，已有内容保留。请重试。") == 0 }
        scrollTo("工作")
        // A single 60-minute record is the whole week: 1h and 100%.
        compose.onNodeWithText("1h · 100%").assertExists()
    }

    @Test
    fun tagsExpandAllAndTheWebsiteLinkIsCopied() {
        // Ten tags are written straight into the account's settings, more than the collapsed
        // section shows, since 标签10 is absent until expanded.
        val tags = (1..10).map { "标签$it" }
        TestBackend.server.store.account(session.account.email)!!.settings
            .add("customTags", JsonArray().apply { tags.forEach(::add) })
        open()
        scrollTo("我的标签 · 10")
        // Collapsed, the last tag is not rendered at all, so its count is zero rather than merely
        // being off screen.
        assertEquals(0, compose.onAllNodesWithTextCount("标签10"))
        compose.onNodeWithText("展开全部").performClick()
        scrollTo("标签10")
        compose.onNodeWithText("收起").assertExists()
        // The create button floats over the bottom right: the link row is tapped once it has moved up.
        scrollTo("使用场景")
        compose.onNodeWithText("复制链接").performClick()
        compose.onNodeWithText("已复制").assertExists()
        // The copied text is read back from the system clipboard service of the activity.
        val clipboard = compose.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("https://website.example", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun rowsBindingSwitchAndLogoutConfirm() {
        open()
        tapRow("数据分析")
        waitFor("已记合计")
        // Back returns to the 我的 tab so the next row can be tapped.
        compose.activity.onBackPressedDispatcher.onBackPressed()
        tapRow("绑定微信")
        compose.onNodeWithText("账号绑定").assertExists()
        // Cancelling closes the binding dialog without binding.
        compose.onNodeWithText("取消").performClick()
        tapRow("切换登录")
        waitFor("+ 添加账号")
        compose.activity.onBackPressedDispatcher.onBackPressed()
        tapRow("退出登录")
        // The logout row only asks; 退出 in the confirm dialog performs the logout.
        compose.onNodeWithText("退出").performClick()
        waitFor("登录 / 注册")
        // After logout the auth_token in almevio_prefs is empty or removed; the "" default covers
        // both cases.
        assertEquals("", compose.activity.getSharedPreferences("almevio_prefs", Context.MODE_PRIVATE).getString("auth_token", ""))
    }

    @Test
    fun aReplyToMyPostIsCountedOnTheCommunityRow() {
        // A second account replies to the session's post, which should be counted as one message
        // on the 交流中心 row.
        val other = registerAccount("小红")
        val post = backendCall("POST", "community/posts", mapOf("content" to "今天的心得", "kind" to "discussion", "assetIds" to emptyList<String>()), session.account.token)
            .asJsonObject["post"].asJsonObject["id"].asString
        backendCall("POST", "community/posts/$post/comments", mapOf("content" to "写得好", "replyToId" to null), other.token)
        open()
        // scrollTo throws while no node holds the counted label, so it is retried until the reply
        // count has loaded.
        compose.waitUntil(15_000) { runCatching { scrollTo("交流中心 · 1 条消息") }.isSuccess }
    }
}
