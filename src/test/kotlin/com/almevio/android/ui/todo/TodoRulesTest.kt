/*
 * The todo list's view-model rules under the list's actions, against the stand-in with a session
 * seeded as the app restores one: the week view's drop writes the date or status (not the title),
 * and toggling complete cycles pending → in progress → completed.
 */
package com.almevio.android.ui.todo

import com.almevio.android.ComposeHostRule
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.almevio.android.LoggedInRule
import com.almevio.android.backendCall
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class TodoRulesTest {
    /**
     * Order 0 makes the session the outermost rule: it is set up before the host and compose rules
     * and torn down after them.
     */
    @get:Rule(order = 0)
    val session = LoggedInRule()

    @get:Rule(order = 1) val host = ComposeHostRule()

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * LocalDate.toString gives ISO yyyy-MM-dd, the same form the tests compare taskDate strings
     * against.
     */
    private val today = LocalDate.now().toString()

    private fun post(path: String, body: Map<String, Any?>) = backendCall("POST", path, body, session.account.token).asJsonObject
    private fun todos() = backendCall("GET", "todos", token = session.account.token).asJsonArray.map { it.asJsonObject }
    private fun todo(title: String): JsonObject = todos().first { it["title"].asString == title }

    @Test
    fun weekViewDropWritesDateOrStatusNotTitle() {
        val id = post("todos", mapOf("title" to "周计划", "taskDate" to today))["id"].asInt
        // This is filled inside setContent and read only after waitForIdle, when the first
        // composition has run.
        var drop: ((com.almevio.android.data.model.Todo, String?, com.almevio.android.data.model.TodoStatus?) -> Unit)? = null
        compose.setContent {
            val context = androidx.compose.ui.platform.LocalContext.current
            // remember keeps one view model across recompositions, so the captured action stays
            // bound to it.
            val viewModel = androidx.compose.runtime.remember { com.almevio.android.viewmodel.TodoViewModel(context) }
            drop = rememberUpdateTodoAction(viewModel)
        }
        compose.waitForIdle()
        // Only the id and title are given, so the server record is the one these calls change.
        val target = com.almevio.android.data.model.Todo(id = id, title = "周计划")
        val tomorrow = LocalDate.now().plusDays(1).toString()
        // The date comes with a null status; waitUntil polls the server for up to 5000 ms.
        drop!!(target, tomorrow, null)
        compose.waitUntil(5000) { todo("周计划")["taskDate"].asString == tomorrow }
        // The second drop gives a status and a null date.
        drop!!(target, null, com.almevio.android.data.model.TodoStatus.IN_PROGRESS)
        compose.waitUntil(5000) { todo("周计划")["status"].asString == "in-progress" }
        // The date written by the first drop must survive the status-only drop.
        assertEquals(tomorrow, todo("周计划")["taskDate"].asString)
    }

    @Test
    fun toggleCompleteCyclesPendingInProgressCompleted() {
        val id = post("todos", mapOf("title" to "打卡", "taskDate" to today))["id"].asInt
        var viewModel: com.almevio.android.viewmodel.TodoViewModel? = null
        compose.setContent {
            val context = androidx.compose.ui.platform.LocalContext.current
            viewModel = androidx.compose.runtime.remember { com.almevio.android.viewmodel.TodoViewModel(context) }
        }
        compose.waitForIdle()
        // No status is passed here; the server record is expected to move to in-progress.
        viewModel!!.toggleTodoComplete(com.almevio.android.data.model.Todo(id = id, title = "打卡"))
        compose.waitUntil(5000) { todo("打卡")["status"].asString == "in-progress" }
        viewModel!!.toggleTodoComplete(com.almevio.android.data.model.Todo(id = id, title = "打卡", status = com.almevio.android.data.model.TodoStatus.IN_PROGRESS))
        compose.waitUntil(5000) { todo("打卡")["status"].asString == "completed" }
        assertEquals(100, todo("打卡")["progress"].asInt)
        viewModel!!.toggleTodoComplete(com.almevio.android.data.model.Todo(id = id, title = "打卡", status = com.almevio.android.data.model.TodoStatus.CANCELLED))
        compose.waitUntil(5000) { todo("打卡")["status"].asString == "pending" }
    }
}
