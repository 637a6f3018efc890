/*
 * The 首页 tab: records, quick buttons, new/edited records, date picking, side menu, review and theme
 * dialogs. Through HomeScreenRedesigned with the HomeViewModel built as the app builds it, a session
 * seeded as the app restores one, until the shell shows the home tab.
 */
package com.almevio.android.ui.home

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import com.almevio.android.LoggedInRule
import com.almevio.android.backendCall
import com.almevio.android.onAllNodesWithTextCount
import androidx.compose.material3.Text
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.almevio.android.ui.navigation.Screen
import com.almevio.android.viewmodel.HomeViewModel
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule(order = 0)
    val session = LoggedInRule()

    @get:Rule(order = 1)
    val host = object : org.junit.rules.ExternalResource() {
        override fun before() {
            val context = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
            org.robolectric.Shadows.shadowOf(context.packageManager)
                .addActivityIfNotPresent(android.content.ComponentName(context, ComponentActivity::class.java))
        }
    }

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<ComponentActivity>()

    private val today: LocalDate = LocalDate.now()

    private fun iso(day: LocalDate, hour: Int, minute: Int = 0): String =
        ZonedDateTime.of(day.atTime(hour, minute), ZoneId.systemDefault()).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)

    private fun seedRecord(content: String, day: LocalDate = today, hour: Int = 9, tags: List<String> = emptyList()) {
        backendCall("POST", "records", mapOf(
            "date" to day.toString(), "content" to content, "tags" to tags,
            "startTime" to iso(day, hour), "endTime" to iso(day, hour + 1)
        ), session.account.token)
    }

    private fun start() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        compose.setContent {
            val context = androidx.compose.ui.platform.LocalContext.current
            val viewModel = androidx.compose.runtime.remember { HomeViewModel(context) }
            val nav = rememberNavController()
            NavHost(nav, startDestination = Screen.Home.route) {
                composable(Screen.Home.route) { HomeScreenRedesigned(viewModel = viewModel, navController = nav) }
                composable(Screen.Notifications.route) { Text("通知页") }
            }
        }
        waitForText("今日记录")
    }

    private fun waitForText(text: String, substring: Boolean = false) {
        try {
            compose.waitUntil(5_000) { compose.onAllNodesWithTextCount(text, substring) > 0 }
        } catch (e: Throwable) {
            println(compose.onRoot(useUnmergedTree = true).printToString())
            throw e
        }
    }

    @Test
    fun openHomeListsTodaysRecords() {
        seedRecord("写周报", tags = listOf("工作"))
        start()
        waitForText("写周报")
        compose.onNodeWithText("今天").assertExists()
    }
}
