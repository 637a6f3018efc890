/*
 * Membership, orders and the public pages against the billing stand-in (always unpaid), through
 * the main graph's destinations for these routes (vip_subscription, native_purchase/{plan},
 * mobile_orders, help, about, public/{page}, native_help, native_about). The shell does not draw
 * the 我的 tab yet, so each test opens its route on a NavHost of those destinations; a
 * test-installed paid billing shows the member state on MeScreen.
 */
package com.almevio.android.ui.main

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.almevio.android.LoggedInRule
import com.almevio.android.backendCall
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.ui.ComposeHostRule
import com.almevio.android.ui.me.MeScreen
import com.almevio.android.ui.me.MeViewModel
import com.almevio.android.ui.navigation.Screen
import com.almevio.android.viewmodel.SettingsViewModel
import com.almevio.stub.Billing
import com.almevio.stub.SubscriptionModule
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MembershipRoutesTest {
    @get:Rule(order = 0) val session = LoggedInRule("会员用户")
    @get:Rule(order = 1) val host = ComposeHostRule()
    @get:Rule(order = 2) val compose = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var nav: NavHostController

    private fun open(route: String) {
        val settings = SettingsViewModel(app)
        compose.setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = "start") {
                composable("start") {}
                composable(Screen.Help.route) { helpDestination(navController = nav) }
                composable(Screen.NativeHelp.route) { nativeHelpDestination(navController = nav) }
                composable(Screen.About.route) { aboutDestination(navController = nav) }
                composable(Screen.PublicPage.route) { publicPageDestination(navController = nav) }
                composable(Screen.Orders.route) { ordersDestination(navController = nav) }
                composable(Screen.NativeAbout.route) { nativeAboutDestination(navController = nav) }
                composable(Screen.VipSubscription.route) { vipSubscriptionDestination(navController = nav) }
                composable(Screen.NativePurchase.route) { nativePurchaseDestination(settingsViewModel = settings, navController = nav) }
            }
        }
        compose.runOnIdle { nav.navigate(route) }
    }

    private fun route() = compose.runOnIdle { nav.currentBackStackEntry?.destination?.route }

    private fun back() {
        compose.runOnIdle { nav.popBackStack() }
        compose.waitForIdle()
    }

    private fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(15_000) { compose.onAllNodesWithTextCount(text, substring) > 0 }

    private fun scrollTo(text: String) =
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text, substring = true))

    private fun orders() = backendCall("GET", "subscription/orders?page=1&limit=10", token = session.account.token)
        .asJsonObject["orders"].asJsonArray

    @Test
    fun unpaidMemberSeesStatusAndPricesAndBuyOpensThePurchasePage() {
        open(Screen.VipSubscription.route)
        waitFor("免费版")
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
        assertEquals(Screen.NativePurchase.route, route())
        assertEquals("monthly", compose.runOnIdle { nav.currentBackStackEntry?.arguments?.getString("plan") })
    }

    @Test
    fun purchaseOrderPaymentDialogPollsUnpaidSavesQrAndCancels() {
        open("native_purchase/yearly")
        waitFor("¥168")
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
        compose.onNodeWithText("保存二维码").performClick()
        waitFor("✅ 二维码已保存到相册")
        compose.onNodeWithText("取消").performClick()
        compose.waitForIdle()
        assertEquals(0, compose.onAllNodesWithTextCount("打开支付页面"))
        assertEquals("pending", orders().single().asJsonObject["paymentStatus"].asString)
    }

    @Test
    fun aPlanWithoutAConfirmedPriceCreatesNoOrder() {
        open("native_purchase/weekly")
        waitFor("¥168")
        compose.onNodeWithText("立即支付").performClick()
        waitFor("价格未确认", substring = true)
        assertEquals(0, orders().size())
        assertFalse(compose.onAllNodesWithTextCount("打开支付页面") > 0)
    }

    @Test
    fun ordersListLoadMoreCopyAndCheck() {
        fun order(plan: String) = backendCall("POST", "subscription/order", mapOf("planType" to plan), session.account.token)
            .asJsonObject["orderNo"].asString
        val oldest = order("lifetime")
        repeat(10) { order("monthly") }
        val newest = order("yearly")
        open(Screen.VipSubscription.route)
        waitFor("免费版")
        scrollTo("我的订单")
        compose.onNodeWithText("我的订单").performClick()
        waitFor(newest)
        assertEquals(Screen.Orders.route, route())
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
        open(Screen.Help.route)
        waitFor("完成首次设置")
        compose.onNodeWithText("1. 注册并登录账号").assertExists()
        compose.onNodeWithText("记录时间").assertExists()
        compose.runOnIdle { nav.navigate(Screen.About.route) }
        waitFor("检查更新")
        compose.onNodeWithText("隐私政策").performClick()
        waitFor("我们收集的信息")
        assertEquals("PRIVACY", compose.runOnIdle { nav.currentBackStackEntry?.arguments?.getString("page") })
        back()
        compose.onNodeWithText("帮助中心").performClick()
        waitFor("完成首次设置")
        assertEquals(Screen.PublicPage.route, route())
        compose.runOnIdle { nav.navigate(Screen.NativeHelp.route) }
        waitFor("会员功能")
        compose.onNodeWithText("AI 复盘").assertExists()
        compose.runOnIdle { nav.navigate(Screen.NativeAbout.route) }
        waitFor("关于")
        compose.onNodeWithText("support@mail.example", substring = true).assertExists()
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
            compose.setContent { MeScreen(MeViewModel(app), onNavigateToMemoDetail = {}, onLogout = {}) }
            waitFor("查看权益")
            compose.onNodeWithText("终身会员").assertExists()
            compose.onAllNodesWithText("AV-0007", substring = true).onFirst().assertExists()
        } finally {
            SubscriptionModule.billing = null
        }
    }
}
