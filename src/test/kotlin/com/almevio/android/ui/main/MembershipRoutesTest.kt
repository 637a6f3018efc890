/*
 * Routes of the membership area that no screen of the app opens (native_help, native_about, and
 * native_purchase/{plan} with a plan of no confirmed price), opened on a NavHost of the main
 * graph's destinations for them.
 */
package com.almevio.android.ui.main

import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.almevio.android.LoggedInRule
import com.almevio.android.backendCall
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.ComposeHostRule
import com.almevio.android.ui.navigation.Screen
import com.almevio.android.viewmodel.SettingsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Opens the membership routes on a NavHost built only from their destinations, then checks the
 * screens and the server's order list.
 */
@RunWith(RobolectricTestRunner::class)
class MembershipRoutesTest {
    /**
     * The session is set up before the host and compose rules run.
     */
    @get:Rule(order = 0) val session = LoggedInRule("会员用户")
    @get:Rule(order = 1) val host = ComposeHostRule()
    @get:Rule(order = 2) val compose = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var nav: NavHostController

    /**
     * The view model is built outside setContent so recompositions share one instance. The route
     * is navigated to only in runOnIdle, after the first composition has assigned nav.
     */
    private fun open(route: String) {
        val settings = SettingsViewModel(app)
        compose.setContent {
            nav = rememberNavController()
            // An empty start destination lets each route under test be pushed on top of it.
            NavHost(nav, startDestination = "start") {
                composable("start") {}
                composable(Screen.NativeHelp.route) { nativeHelpDestination(navController = nav) }
                composable(Screen.NativeAbout.route) { nativeAboutDestination(navController = nav) }
                composable(Screen.NativePurchase.route) { nativePurchaseDestination(settingsViewModel = settings, navController = nav) }
            }
        }
        compose.runOnIdle { nav.navigate(route) }
    }

    private fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(15_000) { compose.onAllNodesWithTextCount(text, substring) > 0 }

    /**
     * Reads the first page of up to 10 orders straight from the backend.
     */
    private fun orders() = backendCall("GET", "subscription/orders?page=1&limit=10", token = session.account.token)
        .asJsonObject["orders"].asJsonArray

    @Test
    fun aPlanWithoutAConfirmedPriceCreatesNoOrder() {
        open("native_purchase/weekly")
        // The weekly plan shows ¥168 but has no confirmed price.
        waitFor("¥168")
        compose.onNodeWithText("立即支付").performClick()
        waitFor("价格未确认", substring = true)
        // Paying must be refused before any order reaches the server or a payment page is offered.
        assertEquals(0, orders().size())
        assertFalse(compose.onAllNodesWithTextCount("打开支付页面") > 0)
    }

    @Test
    fun nativeHelpAndAboutShowTheirSections() {
        open(Screen.NativeHelp.route)
        waitFor("会员功能")
        compose.onNodeWithText("AI 复盘").assertExists()
        compose.onNodeWithText("联系我们").assertExists()
        // Navigates on the same host, so About is pushed over Help.
        compose.runOnIdle { nav.navigate(Screen.NativeAbout.route) }
        waitFor("关于")
        compose.onNodeWithText("support@mail.example", substring = true).assertExists()
    }
}
