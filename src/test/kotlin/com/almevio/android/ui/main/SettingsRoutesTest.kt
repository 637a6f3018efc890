/*
 * Settings, preferences, profile, account switcher and theme reached through their routes of the
 * main graph (MainScreenNavHost; the Me tab that opens them is the shell's and not on main yet),
 * logged in against the stand-in.
 */
package com.almevio.android.ui.main

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.almevio.android.LoggedInRule
import com.almevio.android.onAllNodesWithTextCount
import com.almevio.android.ui.ComposeHostRule
import com.almevio.android.ui.theme.AlmeVioTheme
import com.almevio.android.ui.theme.MobileThemes
import com.almevio.android.utils.TokenManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsRoutesTest {
    @get:Rule(order = 0) val session = LoggedInRule("设置用户")
    @get:Rule(order = 1) val host = ComposeHostRule()
    @get:Rule(order = 2) val compose = createAndroidComposeRule<ComponentActivity>()
    private lateinit var nav: NavHostController
    private var loggedOut = false
    private var primary = Color.Unspecified

    private fun open(route: String) {
        compose.setContent {
            nav = rememberNavController()
            AlmeVioTheme {
                primary = MaterialTheme.colorScheme.primary
                MainScreenNavHost(PaddingValues(), nav, remember { mutableStateOf("home") }, compose.activity.applicationContext) { loggedOut = true }
            }
        }
        compose.runOnUiThread { nav.navigate(route) }
        compose.waitForIdle()
    }

    private fun waitForText(text: String) = compose.waitUntil(15_000) { compose.onAllNodesWithTextCount(text) > 0 }
    private fun tap(text: String) {
        runCatching { compose.onNode(hasScrollAction()).performScrollToNode(hasText(text)) }
        compose.onNode(hasText(text) and hasClickAction()).performClick()
        compose.waitForIdle()
    }
    private fun back() { compose.runOnUiThread { nav.popBackStack() }; compose.waitForIdle() }
    private fun savedTheme() = compose.activity.getSharedPreferences("mobile_appearance", Context.MODE_PRIVATE).getString("theme", null)

    @Test
    fun preferencesRowsClearCacheAndLogoutConfirm() {
        open("settings")
        waitForText("设置用户")
        tap("切换账号")
        assertEquals("account_switcher", nav.currentDestination?.route)
        back()
        tap("主题")
        assertEquals("theme", nav.currentDestination?.route)
        back()
        tap("清除本地缓存")
        tap("清除")
        waitForText("缓存已清除")
        tap("好的")
        tap("退出登录")
        tap("取消")
        assertEquals(session.account.token, TokenManager(compose.activity).getToken())
        tap("退出登录")
        tap("退出")
        assertTrue(loggedOut)
        assertEquals("", TokenManager(compose.activity).getToken())
    }

    @Test
    fun themeFreeAppliesAndPersists_vipOnlyPreviews_system() {
        open("theme")
        tap("云白经典")
        assertEquals(MobileThemes.selected("classic").primary, primary)
        assertEquals("classic", savedTheme())
        val vip = MobileThemes.getVipThemes().first()
        tap(vip.name)
        assertEquals(vip.key, MobileThemes.previewKey.value)
        assertEquals("classic", savedTheme())
        compose.onNodeWithText("开通会员").assertExists()
        tap("取消")
        assertNull(MobileThemes.previewKey.value)
        tap("跟随系统")
        assertEquals("system", savedTheme())
    }
}
