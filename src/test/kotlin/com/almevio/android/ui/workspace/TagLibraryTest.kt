/*
 * 标签库 (route tag_management) from MainActivity against the stand-in, opened from the 我的 tab's
 * 标签管理 row (and once from the home side menu): groups with their share of the stored records'
 * time, restoring an archived tag, adding and renaming a tag, archive and delete with confirm, the
 * tag coach (a non-member is sent to membership; a member confirms the move after its dry run) and
 * a tag's chronicle (a non-member's locked preview).
 */
package com.almevio.android.ui.workspace

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.almevio.android.LoggedInRule
import com.almevio.android.MainActivity
import com.almevio.android.backendCall
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.stub.Billing
import com.almevio.stub.SubscriptionModule
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class TagLibraryTest {
    @get:Rule(order = 0)
    val session = LoggedInRule("标签库用户")

    /** Tags (one archived) and records of 1 h on 工作/会议 and 30 min on 学习, stored before the app starts. */
    @get:Rule(order = 1)
    val seed = object : org.junit.rules.ExternalResource() {
        override fun before() {
            backendCall("PUT", "auth/profile", mapOf("settings" to mapOf(
                "customTags" to listOf("工作", "工作/会议", "学习", "会议"), "archivedTags" to listOf("阅读"),
            )), token = token)
            record("工作/会议", 9, 60)
            record("学习", 14, 30)
        }
    }

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<MainActivity>()

    private val token get() = session.account.token

    @After
    fun unpaid() { SubscriptionModule.billing = null }

    private fun record(tag: String, hour: Int, minutes: Int) = backendCall("POST", "records", mapOf(
        "startTime" to "2024-03-05T%02d:00:00+08:00".format(hour), "endTime" to "2024-03-05T%02d:%02d:00+08:00".format(hour + minutes / 60, minutes % 60),
        "content" to "记录$tag", "tags" to listOf(tag),
    ), token = token)

    private fun settings() = backendCall("GET", "auth/me", token = token).asJsonObject["user"].asJsonObject["settings"].asJsonObject
    private fun stored(key: String) = settings()[key]?.asJsonArray?.map { it.asString }.orEmpty()
    private fun recordTags() = backendCall("GET", "records", token = token).asJsonObject["records"].asJsonArray.map { it.asJsonObject["tags"].asJsonArray.single().asString }

    private fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(15_000) {
        ShadowLooper.idleMainLooper(); compose.onAllNodesWithTextCount(text, substring) > 0
    }
    private fun waitUntil(condition: () -> Boolean) = compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(); condition() }

    private fun started() {
        waitFor("今日记录")
        compose.waitUntil(10_000) { token in MobileSceneViewModel.promptChecked }
        compose.waitForIdle()
        if (compose.onAllNodesWithTextCount("选择场景") > 0) compose.onNodeWithText("返回").performClick()
        compose.waitForIdle()
    }

    /** The 我的 tab's 标签管理 row, as the user opens the library. */
    private fun openFromMe() {
        started()
        compose.onNode(hasText("我的") and SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected)).performClick()
        waitFor("每一条记录，都是时间留下的印记")
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("标签管理"))
        compose.onNodeWithText("标签管理").performClick()
        waitFor("已归档 1")
    }

    private fun inDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog()))
    private fun menu(tag: String, item: String) {
        compose.onNode(hasText(tag) and hasClickAction() and !hasAnyAncestor(isDialog())).performClick()
        inDialog(item).performClick()
    }

    @Test
    fun groupsShareTheRecordsTimeAndAnArchivedTagIsRestored() {
        openFromMe()
        waitFor("1h · 67%")
        compose.onNodeWithText("30m · 33%").assertExists()
        compose.onNodeWithText("已归档 1").assertExists()
        menu("阅读", "取消归档")
        waitUntil { "阅读" !in stored("archivedTags") }
        assertTrue("阅读" in stored("customTags"))
        compose.onNodeWithContentDescription("后退").performClick()
        waitFor("标签管理")
    }

    /** Adds 运动, then renames 学习 (which a record carries) to 读书: the record's tag follows. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = com.almevio.android.DIALOG_TEXT_QUALIFIERS)
    fun addAndRenameInsideTheLibrary() {
        openFromMe()
        compose.onNodeWithContentDescription("添加标签").performClick()
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("运动")
        inDialog("保存").performClick()
        waitUntil { "运动" in stored("customTags") }
        // The list takes taps again once the dialog has closed and the library has reloaded.
        waitUntil { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() && compose.onAllNodesWithTextCount("运动") > 0 }
        menu("学习", "重命名")
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("读书")
        inDialog("保存").performClick()
        waitUntil { "读书" in stored("customTags") && "学习" !in stored("customTags") }
        assertTrue("读书" in recordTags() && "学习" !in recordTags())
    }

    @Test
    fun sideMenuOpensTheLibrary() {
        started()
        compose.onNodeWithContentDescription("菜单").performClick()
        compose.onNodeWithText("标签管理").performClick()
        waitFor("已归档 1")
    }

    @Test
    fun archiveAndDeleteWithConfirm() {
        openFromMe()
        menu("学习", "归档")
        waitUntil { "学习" in stored("archivedTags") }
        waitFor("已归档 2")
        menu("工作", "删除")
        inDialog("删除标签").assertExists()
        inDialog("取消").performClick()
        assertTrue("工作" in stored("customTags"))
        menu("工作", "删除")
        inDialog("删除").performClick()
        waitUntil { stored("customTags").none { it == "工作" || it.startsWith("工作/") } }
    }

    /** The advisor from its banner (a small tree opens it on the starter tree tab), on the coach tab, diagnosed. */
    private fun diagnose() {
        compose.onNodeWithText("去定制 ✨").performClick()
        compose.onNodeWithText("✨ 智能诊断").performClick()
        compose.onNodeWithText("✨ 开始智能诊断").performClick()
        waitFor("#会议  →  #工作/会议")
    }

    @Test
    fun coachSendsANonMemberToMembership() {
        openFromMe()
        diagnose()
        compose.onAllNodesWithText("一键优化")[1].performClick()
        waitFor("升级会员，看得更深")
    }

    /**
     * On a device Retrofit resumes on the main thread; under Robolectric it resumes on OkHttp's
     * threads, where the coach's toasts need a looper.
     */
    private fun looperOnCallbackThreads() {
        val client = com.almevio.android.ui.notifications.MobileNoticeRequests::class.java.getDeclaredField("client")
            .apply { isAccessible = true }.get(com.almevio.android.ui.notifications.MobileNoticeRequests) as okhttp3.OkHttpClient
        okhttp3.Dispatcher::class.java.getDeclaredField("executorServiceOrNull").apply { isAccessible = true }
            .set(client.dispatcher, java.util.concurrent.Executors.newCachedThreadPool { r -> Thread { android.os.Looper.prepare(); r.run() } })
    }

    @Test
    fun coachMergesForAMemberOnConfirm() {
        SubscriptionModule.billing = Billing { JsonObject().apply { addProperty("planType", "monthly"); addProperty("isActive", true) } }
        record("会议", 16, 30)
        openFromMe()
        diagnose()
        compose.onAllNodesWithText("一键优化")[1].performClick()
        // The dry run counts the record the merge would move; nothing is moved yet.
        waitFor("预计同步更新 1 条时间记录", substring = true)
        assertTrue("会议" in stored("customTags"))
        looperOnCallbackThreads()
        compose.onNodeWithText("确认执行").performClick()
        waitUntil { "会议" !in stored("customTags") }
        assertTrue(recordTags().none { it == "会议" } && recordTags().count { it == "工作/会议" } == 2)
    }

    @Test
    fun chronicleShowsANonMemberALockedPreview() {
        openFromMe()
        compose.onAllNodes(hasText("档案") and hasClickAction())[0].performClick()
        waitFor("记录工作/会议")
        compose.onNodeWithText("标签档案").assertExists()
        waitFor("升级会员解锁全部流水")
    }
}
