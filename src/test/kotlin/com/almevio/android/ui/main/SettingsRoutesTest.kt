/*
 * Settings, preferences, profile, account switcher and theme reached through their routes of the
 * main graph (MainScreenNavHost; the Me tab that opens them is the shell's and not on main yet),
 * logged in against the stand-in.
 */
package com.almevio.android.ui.main

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performTextReplacement
import androidx.core.app.ActivityOptionsCompat
import com.almevio.android.TestAccount
import com.almevio.android.backendCall
import com.almevio.android.data.repository.AuthRepository
import com.almevio.android.registerAccount
import com.almevio.android.utils.AccountManager
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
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
import androidx.lifecycle.viewmodel.compose.viewModel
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

    // The gallery answers every pick with one small PNG.
    private val picked = Uri.parse("content://media/picked/1")
    private val gallery = object : ActivityResultRegistry() {
        override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
            dispatchResult(requestCode, picked)
        }
    }

    private fun open(route: String) {
        compose.setContent {
            nav = rememberNavController()
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides object : ActivityResultRegistryOwner {
                override val activityResultRegistry = gallery
            }) {
                AlmeVioTheme {
                    primary = MaterialTheme.colorScheme.primary
                    com.almevio.android.MainGraph(nav) { loggedOut = true }
                }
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

    /** Logs in through the app's repository, as the entry screen does (which saves the account). */
    private fun appLogin(account: TestAccount) = runBlocking {
        val repo = AuthRepository(compose.activity)
        val captcha = repo.getCaptcha().getOrThrow()
        val (a, b) = Regex(">([0-9]+) \\+ ([0-9]+) = \\?<").find(captcha.question)!!.destructured
        repo.login(account.email, account.password, captcha.id, (a.toInt() + b.toInt()).toString()).getOrThrow()
    }

    @Test
    fun accountSwitcherSwitchRemoveAndAdd() {
        val (a, b, c) = listOf("甲", "乙", "丙").map { registerAccount(it).also(::appLogin) }
        assertEquals(listOf(c.email, b.email, a.email), AccountManager.getSavedAccounts(compose.activity).map { it.email })
        open("account_switcher")
        compose.onNodeWithText("当前").assertExists()
        compose.onAllNodesWithContentDescription("移除")[1].performClick()
        tap("移除")
        assertEquals(listOf(c.email, b.email), AccountManager.getSavedAccounts(compose.activity).map { it.email })
        compose.onNodeWithText(a.email).assertDoesNotExist()
        tap(b.email)
        tap("切换")
        val tokens = TokenManager(compose.activity)
        assertEquals(b.email, tokens.getUser()?.email)
        assertEquals("乙", backendCall("GET", "auth/me", token = tokens.getToken()).asJsonObject["user"].asJsonObject["nickname"].asString)
        tap("+ 添加账号")
        assertTrue(loggedOut)
        assertEquals("", tokens.getToken())
    }

    @Test
    fun profileNicknameLimitSaveAndAvatarUpload() {
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        shadowOf(compose.activity.contentResolver).registerInputStreamSupplier(picked) { ByteArrayInputStream(png) }
        open("native_profile")
        waitForText("设置用户")
        val field = compose.onNode(hasSetTextAction())
        field.performTextReplacement("一二三四五六七八九十一二三四五六七八九十多")
        compose.onNodeWithText("设置用户").assertExists()
        field.performTextReplacement("新的昵称")
        tap("保存")
        waitForText("保存成功")
        val me = { backendCall("GET", "auth/me", token = session.account.token).asJsonObject["user"].asJsonObject }
        assertEquals("新的昵称", me()["nickname"].asString)
        tap("新")
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("头像").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(me()["avatar"].asString.contains("uploads/avatars/"))
        assertEquals(me()["avatar"].asString, TokenManager(compose.activity).getUser()?.avatar)
    }

    @Test
    fun nativeSettingsRowsPrivacyLogoutAndDeleteAccount() {
        open("native_settings")
        waitForText("设置用户")
        // The row titles are written as escapes in MobileNativeSettingsContent; the test uses them as written.
        tap("\u4E2A\u4EBA\u8D44\u6599")
        assertEquals("native_profile", nav.currentDestination?.route)
        back()
        tap("\u5207\u6362\u8D26\u53F7")
        assertEquals("account_switcher", nav.currentDestination?.route)
        back()
        tap("\u9690\u79C1\u653F\u7B56")
        assertEquals("https://privacy.example/almevio-privacy/", shadowOf(compose.activity).nextStartedActivity.dataString)
        tap("\u9000\u51FA\u767B\u5F55")
        tap("取消")
        assertTrue(!loggedOut)
        tap("\u9000\u51FA\u767B\u5F55")
        tap("退出")
        assertTrue(loggedOut)
        loggedOut = false
        tap("\u6CE8\u9500\u8D26\u6237")
        tap("永久注销")
        // The reply's callback arrives through the main looper.
        compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(); loggedOut }
        assertNull(session.server.store.account(session.account.email))
    }
}
