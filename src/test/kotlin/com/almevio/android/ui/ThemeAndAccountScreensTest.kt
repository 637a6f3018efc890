/*
 * The theme screen's member branch: a member applies a VIP theme at once and the colours follow (the non-member paths run
 * through the route in ui/main/SettingsRoutesTest).
 */
package com.almevio.android.ui

import com.almevio.android.ComposeHostRule
import android.content.Context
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

/**
 * No activity is launched: the theme screen is composed directly after the host rule (order 0) has
 * run. The user is stored through TokenManager before setContent, so the screen sees a VIP from
 * its first composition.
 */
@RunWith(RobolectricTestRunner::class)
class ThemeAndAccountScreensTest {
    @get:Rule(order = 0) val host = ComposeHostRule()
    @get:Rule(order = 1) val compose = createComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Reads the theme key the screen stores in the mobile_appearance preferences; it is null when
     * none has been saved.
     */
    private fun savedTheme() = context.getSharedPreferences("mobile_appearance", Context.MODE_PRIVATE).getString("theme", null)

    @Test
    fun memberAppliesVipThemeAtOnce() {
        // A stored user with isVIP true is the precondition for the VIP theme tap below to apply
        // the theme.
        TokenManager(context).saveUser(User(id = 9, email = "vip@mail.example", isVIP = true))
        val vip = MobileThemes.getVipThemes().first()
        // Written on every composition of AlmeVioTheme, so after recomposition it holds the colour
        // scheme currently in effect.
        var primary = Color.Unspecified
        compose.setContent { AlmeVioTheme { primary = MaterialTheme.colorScheme.primary; MobileThemeScreen(onNavigateBack = {}, onNavigateToVip = {}) } }
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(vip.name))
        compose.onNode(hasText(vip.name)).performClick()
        // Checked before waitForIdle: the key is saved as part of the tap itself.
        assertEquals(vip.key, savedTheme())
        compose.waitForIdle()
        // After recomposition the app's primary colour equals the chosen theme's.
        assertEquals(MobileThemes.selected(vip.key).primary, primary)
        // A null previewKey shows the theme was applied outright and not left as a preview.
        assertNull(MobileThemes.previewKey.value)
    }
}
