/*
 * A saved session: a restart goes straight to the main screen; losing auth_token, by
 * logout or by a 401 from the backend, returns to the entry screen.
 */
package com.almevio.android

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    @get:Rule(order = 0)
    val session = LoggedInRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun waitForText(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithTextCount(text) > 0 }

    @Test
    fun restartStaysLoggedInAndLogoutReturnsToEntry() {
        waitForText("我的")
        compose.activityRule.scenario.recreate()
        waitForText("我的")
        compose.activity.getSharedPreferences("almevio_prefs", Context.MODE_PRIVATE).edit().remove("auth_token").commit()
        waitForText("登录 / 注册")
    }

    @Test
    fun aRevokedTokenReturnsToEntry() {
        waitForText("我的")
        session.server.store.revokeTokens(session.server.store.account(session.account.email)!!)
        // The next backend call (here the app's own user refresh) is answered 401.
        kotlinx.coroutines.runBlocking { com.almevio.android.data.repository.AuthRepository(compose.activity).fetchCurrentUser() }
        // The prefs listener's flip arrives through the main looper.
        compose.waitUntil(15_000) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
            compose.onAllNodesWithTextCount("登录 / 注册") > 0
        }
    }
}
