/*
 * 交流中心 from MainActivity's 我的 tab row against the stand-in: the public feed with paging and
 * likes, the tabs and the 我的 view, a post with its comments and replies, publishing with photos,
 * and a private feedback thread.
 */
package com.almevio.android.ui.workspace

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.almevio.android.LoggedInRule
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import com.almevio.android.MainActivity
import org.junit.rules.ExternalResource
import com.almevio.android.backendCall
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.registerAccount
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CommunityTest {
    @get:Rule(order = 0) val session = LoggedInRule("阿明")
    /** The scene prompt is answered already, so the shell stays on 首页. */
    @get:Rule(order = 1) val sceneDone = object : ExternalResource() {
        override fun before() {
            backendCall("PUT", "users/scene-profile", mapOf("choice" to "skipped", "scenes" to emptyList<String>(), "tags" to emptyList<String>(), "revision" to 0), token = session.account.token)
        }
    }
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    private val me get() = session.account.token
    /** Waits until [text] shows, scrolling the list to it once it is there. */
    private fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(15_000) {
        compose.onAllNodesWithTextCount(text, substring) > 0 ||
            runCatching { compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text, substring)) }.isSuccess
    }
    private fun scrollTo(text: String) = compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text))
    /** Taps the first [text] once it is enabled (chips wait while a list loads). */
    private fun tap(text: String) {
        waitFor(text)
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(text) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        runCatching { compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text)) }
        // The click action itself, not a touch: images that load meanwhile may move the node.
        compose.onAllNodes(hasText(text) and isEnabled()).onFirst().performSemanticsAction(androidx.compose.ui.semantics.SemanticsActions.OnClick)
        compose.waitForIdle()
    }
    /** A chip of the community list (not the bottom bar's tab of the same name). */
    private fun chip(text: String, last: Boolean = false) = compose.onAllNodes(hasText(text) and hasAnyAncestor(hasScrollAction()))
        .let { if (last) it.onLast() else it.onFirst() }.performClick().also { compose.waitForIdle() }

    /** Waits until the field labelled [label] is emptied, as the app does after a send. */
    private fun sent(label: String) = compose.waitUntil(15_000) {
        runCatching {
            compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasSetTextAction() and hasText(label))
            compose.onNode(hasSetTextAction() and hasText(label)).fetchSemanticsNode().config[androidx.compose.ui.semantics.SemanticsProperties.EditableText].text.isEmpty()
        }.getOrDefault(false)
    }

    private fun post(token: String, content: String, kind: String = "discussion"): String =
        backendCall("POST", "community/posts", mapOf("content" to content, "kind" to kind, "assetIds" to emptyList<String>(), "publicConsent" to (kind == "suggestion")), token).asJsonObject["post"].asJsonObject["id"].asString

    private fun openCommunity() {
        waitFor("今日记录")
        compose.onNode(hasText("我的") and SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected)).performClick()
        waitFor("了解会员", substring = true)
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("交流中心", substring = true))
        compose.onNodeWithText("交流中心", substring = true).performClick()
        waitFor("讨论区")
    }

    @Test
    fun feedPagesLikesTabsAndMine() {
        val other = registerAccount("小红")
        (1..12).forEach { post(other.token, "话题$it") }
        post(me, "我的建议内容", "suggestion")
        openCommunity()
        waitFor("话题12")
        // Ten a page, newest first: 话题1 and 话题2 come with 加载更多.
        assertEquals(0, compose.onAllNodesWithTextCount("话题2"))
        tap("加载更多")
        waitFor("话题1")
        scrollTo("话题12")
        compose.onAllNodesWithText("0").onFirst().performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount("1") > 0 }
        val first = backendCall("GET", "community/posts?scope=public&kind=discussion&page=1", token = other.token).asJsonObject["posts"].asJsonArray[0].asJsonObject
        assertEquals(1, first["likeCount"].asInt)
        // 建议 lists public suggestions only.
        tap("建议")
        waitFor("我的建议内容")
        assertEquals(0, compose.onAllNodesWithTextCount("话题12"))
        // A comment on my suggestion is a message for me.
        val mine = backendCall("GET", "community/posts?scope=mine&page=1", token = me).asJsonObject["posts"].asJsonArray[0].asJsonObject["id"].asString
        backendCall("POST", "community/posts/$mine/comments", mapOf("content" to "赞同", "replyToId" to null), other.token)
        tap("消息")
        waitFor("你的讨论有新评论", substring = true)
        tap("查看内容 ›")
        waitFor("赞同")
        tap("返回")
        // 我的 lists my own posts; the kind filter narrows them.
        chip("我的")
        waitFor("我的发布")
        waitFor("我的建议内容")
        chip("讨论", last = true)
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("我的建议内容") == 0 }
        tap("全部")
        waitFor("我的建议内容")
    }

    @Test
    fun postCommentsAndReply() {
        val other = registerAccount("小红")
        val id = post(other.token, "今天跑了五公里")
        backendCall("POST", "community/posts/$id/comments", mapOf("content" to "厉害", "replyToId" to null), other.token)
        openCommunity()
        waitFor("今天跑了五公里")
        tap("1")
        waitFor("厉害")
        compose.onNode(hasSetTextAction() and hasText("评论")).performTextInput("一起跑")
        tap("发送")
        sent("评论")
        waitFor("一起跑")
        // Replying to 小红's comment sends its id; the field empties after a send.
        tap("回复")
        waitFor("回复 小红")
        compose.onNode(hasSetTextAction() and hasText("评论")).performTextInput("明天见")
        tap("发送")
        sent("评论")
        waitFor("明天见")
        val comments = backendCall("GET", "community/posts/$id/comments?page=1", token = me).asJsonObject["comments"].asJsonArray.map { it.asJsonObject }
        assertEquals(listOf("厉害", "一起跑", "明天见"), comments.map { it["content"].asString })
        assertEquals(comments[0]["id"].asString, comments[2]["replyToId"].asString)
        // Sending again with an empty field adds nothing.
        tap("发送")
        compose.waitForIdle()
        assertEquals(3, backendCall("GET", "community/posts/$id/comments?page=1", token = me).asJsonObject["comments"].asJsonArray.size())
    }

    @Test
    fun publishWithTextAndPhotos() {
        openCommunity()
        tap("发布")
        waitFor("写点什么")
        compose.onNode(hasSetTextAction() and hasText("写下想说的话")).performTextInput("第一次发帖")
        tap("添加素材 0/5")
        // The system photo picker answers with one picture.
        val file = java.io.File(compose.activity.cacheDir, "pick.png")
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366CC.toInt()) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val activity = shadowOf(compose.activity)
        val started = activity.nextStartedActivityForResult
        activity.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitFor("素材1")
        tap("发布讨论")
        waitFor("已提交，可在我的发布中查看")
        waitFor("第一次发帖")
        val posts = backendCall("GET", "community/posts?scope=mine&page=1", token = me).asJsonObject["posts"].asJsonArray
        assertEquals(1, posts.size())
        val assets = posts[0].asJsonObject["assets"].asJsonArray
        assertEquals(1, assets.size())
        assertEquals("image/jpeg", java.net.URLConnection.guessContentTypeFromStream(session.server.store.files[assets[0].asJsonObject["id"].asString]!!.inputStream()))
    }

    @Test
    fun privateFeedbackThreadReply() {
        val feedback = backendCall("POST", "feedback", mapOf("content" to "导出的表格少了一列数据", "images" to emptyList<String>()), me).asJsonObject["feedback"].asJsonObject
        backendCall("POST", "feedback/${feedback["id"].asString}/thread", mapOf("content" to "是周报的导出"), me)
        openCommunity()
        tap("建议")
        tap("私密反馈")
        waitFor("导出的表格少了一列数据")
        tap("查看对话 ›")
        waitFor("是周报的导出")
        compose.onNode(hasSetTextAction() and hasText("回复")).performTextInput("附上截图了")
        tap("发送")
        sent("回复")
        waitFor("附上截图了")
        val thread = backendCall("GET", "feedback/${feedback["id"].asString}/thread?page=1", token = me).asJsonObject["messages"].asJsonArray
        assertEquals(listOf("是周报的导出", "附上截图了"), thread.map { (it as JsonObject)["content"].asString })
    }
}
