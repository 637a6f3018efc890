/*
 * The check-in poster screen (MobileCheckinScreen, which MobileIncrementDestinations shows for
 * MobileCheckins.pending; that overlay waits for the planner screen to join the build): the day's
 * card from the stand-in drawn as a poster, shared as an image through the app's FileProvider.
 */
package com.almevio.android.ui.workspace

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.almevio.android.LoggedInRule
import com.almevio.android.backendCall
import com.almevio.android.ComposeHostRule
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The poster screen is composed alone, with no activity, after a check-in is recorded on the
 * server.
 */
@RunWith(RobolectricTestRunner::class)
class CheckinPosterTest {
    /**
     * Order 0 puts the session in place before the host and compose rules are set up.
     */
    @get:Rule(order = 0) val session = LoggedInRule("打卡用户")
    @get:Rule(order = 1) val host = ComposeHostRule()
    @get:Rule(order = 2) val compose = createComposeRule()

    @Test
    fun posterOfTheDayIsDrawnAndShared() {
        val token = session.account.token
        // The day comes from the server's reply, so the screen is shown the same day the check-in
        // is stored under.
        val today = backendCall("GET", "home-checkins/me", token = token).asJsonObject["today"].asString
        // The check-in is posted with the device's default time zone id and useServerTime set to
        // true.
        backendCall("POST", "home-checkins/me", mapOf("day" to today, "timezone" to TimeZone.getDefault().id, "meaning" to "checkin", "useServerTime" to true), token)
        compose.setContent { MobileCheckinScreen(day = today, onBack = {}) }
        // The true argument searches the unmerged tree, so the tagged poster is found even when it
        // is merged into a parent node.
        compose.waitUntil(15_000) { compose.onAllNodes(hasTestTag("checkin-poster"), true).fetchSemanticsNodes().isNotEmpty() }
        // The wait is for an enabled 分享 button, so the click below is not sent before the button
        // can act.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("分享") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("分享").performClick()
        // The share click's intent is taken from the application's shadow as the next started
        // activity.
        val chooser = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // getParcelableExtra(String) is deprecated from API 33, so the warning is suppressed for
        // the class-less form.
        @Suppress("DEPRECATION")
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared image's content URI must use the app's FileProvider authority.
        assertEquals("com.almevio.android.checkin.images", uri.authority)
    }
}
