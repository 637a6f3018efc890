/*
 * Profile editing against the stand-in, through ProfileEditScreen (the route that opens it is the
 * shell's and not on main yet): the 20-character nickname limit, saving, and an avatar upload.
 */
package com.almevio.android.ui

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.core.app.ActivityOptionsCompat
import androidx.test.core.app.ApplicationProvider
import com.almevio.android.LoggedInRule
import com.almevio.android.backendCall
import com.almevio.android.ui.profile.ProfileEditScreen
import com.almevio.android.utils.TokenManager
import com.almevio.android.viewmodel.SettingsViewModel
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileEditScreenTest {
    @get:Rule(order = 0) val session = LoggedInRule("旧昵称")
    @get:Rule(order = 1) val host = ComposeHostRule()
    @get:Rule(order = 2) val compose = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()

    private fun serverUser() = backendCall("GET", "auth/me", token = session.account.token).asJsonObject["user"].asJsonObject

    @Test
    fun nicknameLimitSaveAndAvatarUpload() {
        val picked = Uri.parse("content://media/picked/1")
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        shadowOf(app.contentResolver).registerInputStreamSupplier(picked) { ByteArrayInputStream(png) }
        val registry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                dispatchResult(requestCode, picked)
            }
        }
        val vm = SettingsViewModel(app)
        compose.setContent {
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides object : ActivityResultRegistryOwner {
                override val activityResultRegistry = registry
            }) { ProfileEditScreen(vm, onBack = {}) }
        }
        val field = compose.onNode(hasSetTextAction())
        field.performTextReplacement("一二三四五六七八九十一二三四五六七八九十多")
        compose.onNodeWithText("旧昵称").assertExists()
        field.performTextReplacement("新的昵称")
        compose.onNodeWithText("保存").performClick()
        compose.waitUntil(15_000) { runCatching { compose.onNodeWithText("保存成功").assertExists() }.isSuccess }
        assertEquals("新的昵称", serverUser()["nickname"].asString)

        compose.onNodeWithText("点击更换头像").assertExists()
        compose.onNodeWithText("新").performClick()
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("头像").fetchSemanticsNodes().isNotEmpty() }
        val avatar = serverUser()["avatar"].asString
        assertTrue(avatar.contains("uploads/avatars/"))
        assertEquals(avatar, TokenManager(app).getUser()?.avatar)
    }
}
