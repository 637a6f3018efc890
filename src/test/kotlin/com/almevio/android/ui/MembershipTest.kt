/*
 * Membership from MainActivity against the billing stand-in (always unpaid): the member screen
 * from the 我的 tab with status and prices, buying through the purchase page (order, payment
 * dialog, unpaid polling, QR image saved, cancel), the orders list, the help, about and public
 * pages; a test-installed paid billing shows the member state on 我的.
 */
package com.almevio.android.ui

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.almevio.android.LoggedInRule
import com.almevio.android.MainActivity
import com.almevio.android.backendCall
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.ui.workspace.MobileSceneViewModel
import com.almevio.stub.Billing
import com.almevio.stub.SubscriptionModule
import com.google.gson.JsonObject
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class MembershipTest {
    @get:Rule(order = 0) val session = LoggedInRule("会员用户")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()
    private val app get() = compose.activity.application

    private fun tab(label: String) = compose.onNode(hasText(label) and SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected))

    private fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(15_000) { compose.onAllNodesWithTextCount(text, substring) > 0 }

    private fun scrollTo(text: String) =
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text, substring = true))

    private fun orders() = backendCall("GET", "subscription/orders?page=1&limit=10", token = session.account.token)
        .asJsonObject["orders"].asJsonArray

    private fun started() {
        waitFor("今日记录")
        // The scene prompt of a new account is dismissed first.
        compose.waitUntil(10_000) { session.account.token in MobileSceneViewModel.promptChecked }
        compose.waitForIdle()
        if (compose.onAllNodesWithTextCount("选择场景") > 0) compose.onNodeWithText("返回").performClick()
        compose.waitForIdle()
    }

    /** The 我的 tab, scrolled to [row], which is then tapped. */
    private fun openFromMe(row: String) {
        started()
        tab("我的").performClick()
        waitFor("每一条记录，都是时间留下的印记")
        scrollTo(row)
        compose.onNodeWithText(row).performClick()
        compose.waitForIdle()
    }

    private fun openMember() {
        openFromMe("了解会员")
        // The plans show once the member info and prices have loaded.
        waitFor("¥168")
    }

    @Test
    fun unpaidMemberSeesStatusAndPricesAndBuyOpensThePurchasePage() {
        openMember()
        compose.onNodeWithText("升级会员，看得更深").assertExists()
        scrollTo("¥268")
        compose.onNodeWithText("¥18").assertExists()
        compose.onNodeWithText("¥168").assertExists()
        scrollTo("月度会员")
        compose.onNodeWithText("月度会员").performClick()
        scrollTo("单次付款")
        // No WeChat here: buying falls back to the native purchase page for that plan.
        compose.onNodeWithText("开通月度会员 · ¥18").performClick()
        waitFor("立即支付")
        compose.onNodeWithText("¥18").assertExists()
    }

    @Test
    fun purchaseOrderPaymentDialogPollsUnpaidSavesQrAndCancels() {
        openMember()
        scrollTo("开通年度会员")
        compose.onNodeWithText("开通年度会员 · ¥168").performClick()
        waitFor("立即支付")
        compose.onNodeWithText("当前：免费版").assertExists()
        compose.onNodeWithText("立即支付").performClick()
        waitFor("订单号：", substring = true)
        val order = orders().single().asJsonObject
        assertEquals("yearly", order["planType"].asString)
        compose.onNodeWithText("订单号：" + order["orderNo"].asString).assertExists()
        compose.onNodeWithText("扫码支付 ¥168").assertExists()
        compose.onNodeWithText("打开支付页面").assertExists()
        // Polls every 3 s find the order unpaid: the dialog stays, waiting.
        repeat(2) {
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
            Thread.sleep(300)
            compose.waitForIdle()
        }
        compose.onNodeWithText("等待支付确认…").assertExists()
        // The gallery's first image: Robolectric hands the written bytes to this stream.
        val gallery = java.io.ByteArrayOutputStream()
        org.robolectric.Shadows.shadowOf(app.contentResolver)
            .registerOutputStream(android.net.Uri.parse("content://media/external/images/media/1"), gallery)
        compose.onNodeWithText("保存二维码").performClick()
        waitFor("✅ 二维码已保存到相册")
        assert(gallery.size() > 0)
        compose.onNodeWithText("取消").performClick()
        compose.waitForIdle()
        assertEquals(0, compose.onAllNodesWithTextCount("打开支付页面"))
        assertEquals("pending", orders().single().asJsonObject["paymentStatus"].asString)
    }

    @Test
    fun ordersListLoadMoreCopyAndCheck() {
        fun order(plan: String) = backendCall("POST", "subscription/order", mapOf("planType" to plan), session.account.token)
            .asJsonObject["orderNo"].asString
        val oldest = order("lifetime")
        repeat(10) { order("monthly") }
        val newest = order("yearly")
        openMember()
        scrollTo("我的订单")
        compose.onNodeWithText("我的订单").performClick()
        waitFor(newest)
        // The first page holds the newest ten; the oldest comes with the next page.
        scrollTo("加载更早订单")
        compose.onNodeWithText("加载更早订单").performClick()
        compose.waitUntil(15_000) { runCatching { scrollTo(oldest) }.isSuccess }
        compose.onNodeWithText(oldest).assertExists()
        scrollTo("订单与退款帮助")
        assertEquals(0, compose.onAllNodesWithTextCount("加载更早订单"))
        scrollTo(newest)
        compose.onAllNodesWithText("复制订单号").onFirst().performClick()
        compose.waitUntil(15_000) { runCatching { scrollTo("订单号已复制") }.isSuccess }
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(newest, clipboard.primaryClip!!.getItemAt(0).text.toString())
        scrollTo(newest)
        compose.onAllNodesWithText("查询最新状态").onFirst().performClick()
        // The check reloads the list; the order stays unpaid.
        waitFor(newest)
        compose.onAllNodesWithText("等待付款或平台确认", substring = true).onFirst().assertExists()
    }

    @Test
    fun helpAboutAndPublicPagesLinkToEachOther() {
        openFromMe("帮助与反馈")
        waitFor("完成首次设置")
        compose.onNodeWithText("1. 注册并登录账号").assertExists()
        compose.onNodeWithText("记录时间").assertExists()
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
        scrollTo("关于 Timarkin")
        compose.onNodeWithText("关于 Timarkin").performClick()
        waitFor("检查更新")
        compose.onNodeWithText("隐私政策").performClick()
        waitFor("我们收集的信息")
        compose.activity.onBackPressedDispatcher.onBackPressed()
        waitFor("帮助中心")
        compose.onNodeWithText("帮助中心").performClick()
        waitFor("完成首次设置")
    }

    @Test
    fun paidBillingShowsTheMemberState() {
        // The one allowed exception: this test installs a paid billing in the stand-in.
        SubscriptionModule.billing = Billing {
            JsonObject().apply {
                addProperty("planType", "lifetime")
                addProperty("isActive", true)
                addProperty("lifetimeMemberCode", "AV-0007")
            }
        }
        try {
            started()
            tab("我的").performClick()
            waitFor("查看权益")
            compose.onNodeWithText("终身会员").assertExists()
            compose.onAllNodesWithText("AV-0007", substring = true).onFirst().assertExists()
        } finally {
            SubscriptionModule.billing = null
        }
    }
}
