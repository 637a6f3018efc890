/*
 * Theme and account switcher screens, driven through their composables (the shell that routes to
 * them is not on main yet): picking, previewing and following the system theme; switching, removing
 * and adding saved accounts.
 */
package com.almevio.android.ui

import android.content.ComponentName
import android.content.Context
import androidx.activity.ComponentActivity
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.hasText
import androidx.test.core.app.ApplicationProvider
import com.almevio.android.data.model.SavedAccount
import com.almevio.android.data.model.User
import com.almevio.android.ui.account.AccountSwitcherScreen
import com.almevio.android.ui.theme.AlmeVioTheme
import com.almevio.android.ui.theme.MobileThemeScreen
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import com.almevio.android.ui.theme.MobileThemes
import com.almevio.android.utils.AccountManager
import com.almevio.android.utils.TokenManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Registers the plain ComponentActivity that createComposeRule launches (the app manifest has none). */
class ComposeHostRule : ExternalResource() {
    override fun before() {
        val context: Context = ApplicationProvider.getApplicationContext()
        shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
    }
}

@RunWith(RobolectricTestRunner::class)
class ThemeAndAccountScreensTest {
    @get:Rule(order = 0) val host = ComposeHostRule()
    @get:Rule(order = 1) val compose = createComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun savedTheme() = context.getSharedPreferences("mobile_appearance", Context.MODE_PRIVATE).getString("theme", null)

    @Test
    fun memberAppliesVipThemeAtOnce() {
        TokenManager(context).saveUser(User(id = 9, email = "vip@mail.example", isVIP = true))
        val vip = MobileThemes.getVipThemes().first()
        compose.setContent { MobileThemeScreen(onNavigateBack = {}, onNavigateToVip = {}) }
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(vip.name))
        compose.onNode(hasText(vip.name)).performClick()
        assertEquals(vip.key, savedTheme())
        assertNull(MobileThemes.previewKey.value)
    }

    private fun account(id: Int, email: String, token: String) =
        SavedAccount(email, token, User(id = id, email = email, nickname = "用户$id"), lastLoginTime = id.toLong())

    @Test
    fun switchRemoveAndAddAccounts() {
        val tokens = TokenManager(context)
        val a = account(1, "a@mail.example", "token-a")
        val b = account(2, "b@mail.example", "token-b")
        val c = account(3, "c@mail.example", "token-c")
        listOf(c, b, a).forEach { AccountManager.saveAccount(context, it) }
        tokens.saveToken(a.token); tokens.saveUser(a.userInfo)
        var switched = false
        var added = false
        compose.setContent { AccountSwitcherScreen(onBack = {}, onLogout = { added = true }, onSelectAction = { switched = true }) }

        compose.onNodeWithText("当前").assertExists()
        compose.onAllNodesWithContentDescription("移除")[0].performClick()
        compose.onNodeWithText("移除账号").assertExists()
        compose.onNode(hasText("移除") and hasClickAction()).performClick()
        assertEquals(listOf("b@mail.example", "a@mail.example"), AccountManager.getSavedAccounts(context).map { it.email })
        compose.onNodeWithText("c@mail.example").assertDoesNotExist()

        compose.onNodeWithText("+ 添加账号").performClick()
        assertTrue(added)

        compose.onNodeWithText("b@mail.example").performClick()
        compose.onNodeWithText("切换").performClick()
        assertTrue(switched)
        assertEquals("token-b", tokens.getToken())
        assertEquals("b@mail.example", tokens.getUser()?.email)
    }
}
