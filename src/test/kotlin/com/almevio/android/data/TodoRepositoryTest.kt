/*
 * TodoRepository through the stand-in, with a session seeded as the app restores one: getTodos'
 * day / inbox ("null") / status filtering as the todo tabs send it, the span overload the home
 * screen uses, clearing a todo's day with explicit nulls (back to the inbox), stats and the
 * overdue auto-cancel from the stored todos; and the day themes the review list reads.
 */
package com.almevio.android.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.almevio.android.BackendRule
import com.almevio.android.data.model.CreateTodoRequest
import com.almevio.android.data.model.TodoStatus
import com.almevio.android.data.model.UpdateTodoRequest
import com.almevio.android.data.repository.DailyReviewRepository
import com.almevio.android.data.repository.RecordRepository
import com.almevio.android.data.repository.TodoRepository
import com.almevio.android.utils.TokenManager
import com.almevio.stub.Account
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class TodoRepositoryTest {
    @get:Rule val backend = BackendRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * ISO yyyy-MM-dd strings, the form taskDate and the day filters take, computed from the local
     * clock when the test instance is built.
     */
    private val today = LocalDate.now().toString()
    private val yesterday = LocalDate.now().minusDays(1).toString()

    @Before
    fun signIn() {
        val store = backend.server.store
        // The account is built and added under the store's lock, the same lock the other helpers
        // take, so nextId and the accounts list change together; nanoTime keeps each email
        // distinct.
        val account = synchronized(store) {
            Account(store.nextId(), "todo${System.nanoTime()}@example.com", "secret1", "待办").also { store.accounts += it }
        }
        // The repositories read this token from preferences for their bearer header; BackendRule
        // has already dropped the cached Retrofit, so this test's application is the one whose
        // preferences are read.
        TokenManager(context).saveToken(store.issueToken(account))
    }

    @Test
    fun getTodosFiltersByDayInboxAndStatus() = runBlocking {
        val repo = TodoRepository(context)
        val write = repo.createTodo(CreateTodoRequest(title = "写周报", taskDate = today)).getOrThrow()
        repo.createTodo(CreateTodoRequest(title = "买菜", taskDate = yesterday, status = "completed")).getOrThrow()
        repo.createTodo(CreateTodoRequest(title = "读书", status = "pending")).getOrThrow()

        // Only 写周报 is dated today: 买菜 is on yesterday and 读书 has no day.
        assertEquals(listOf("写周报"), repo.getTodos(date = today, status = null).getOrThrow().todos.map { it.title })
        assertEquals(listOf("读书"), repo.getTodos(date = "null", status = null).getOrThrow().todos.map { it.title })
        assertEquals(listOf("买菜"), repo.getTodos(date = null, status = TodoStatus.COMPLETED).getOrThrow().todos.map { it.title })
        assertEquals(3, repo.getTodos().getOrThrow().total)
        // Open-ended from today with completed = false: 买菜 lies before the start and is completed,
        // and 读书 has no day, so only 写周报 remains.
        assertEquals(
            listOf("写周报"),
            repo.getTodos(startDate = today, endDate = null, completed = false, limit = 100).getOrThrow().todos.map { it.title }
        )

        // A full edit with replaceSchedule sends the cleared day as an explicit null: the todo
        // leaves today and lands in the inbox.
        val moved = repo.updateTodo(write.id!!, UpdateTodoRequest(title = "写周报", status = "in-progress", replaceSchedule = true)).getOrThrow()
        assertNull(moved.taskDate)
        assertEquals(TodoStatus.IN_PROGRESS, moved.status)
        assertEquals(emptyList<String>(), repo.getTodos(date = today, status = null).getOrThrow().todos.map { it.title })
        // The inbox now holds both the original 读书 and the moved 写周报; order is not asserted, hence
        // the set.
        assertEquals(setOf("读书", "写周报"), repo.getTodos(date = "null", status = null).getOrThrow().todos.map { it.title }.toSet())
    }

    @Test
    fun spanWithALimitKeepsTheTodosInRange() = runBlocking {
        val repo = TodoRepository(context)
        repo.createTodo(CreateTodoRequest(title = "昨天一", taskDate = yesterday)).getOrThrow()
        repo.createTodo(CreateTodoRequest(title = "昨天二", taskDate = yesterday)).getOrThrow()
        repo.createTodo(CreateTodoRequest(title = "今天", taskDate = today)).getOrThrow()

        val span = repo.getTodos(startDate = today, endDate = today, completed = null, limit = 2).getOrThrow()
        assertEquals(listOf("今天"), span.todos.map { it.title })
        assertEquals(1, span.total)
    }

    @Test
    fun overdueOpenTodosAreCancelledAndCounted() = runBlocking {
        val repo = TodoRepository(context)
        repo.createTodo(CreateTodoRequest(title = "过期", taskDate = yesterday)).getOrThrow()
        repo.createTodo(CreateTodoRequest(title = "已完成", taskDate = yesterday, status = "completed")).getOrThrow()
        repo.createTodo(CreateTodoRequest(title = "今天", taskDate = today)).getOrThrow()

        // Only 过期 is both open and dated before today: 已完成 is already completed and 今天 is not
        // overdue.
        val result = repo.autoCancelOverdueTodos().getOrThrow()
        assertEquals(1, result.cancelledCount)
        assertEquals(listOf("过期"), result.todos.map { it.title })
        val stats = repo.getTodoStats().getOrThrow()
        assertEquals(listOf(3, 1, 1, 1), listOf(stats.total, stats.pending, stats.completed, stats.cancelled))
        // Nothing left to cancel on a second run.
        assertEquals(0, repo.autoCancelOverdueTodos().getOrThrow().cancelledCount)
    }

    @Test
    fun reviewDayThemesAndMissingReview() = runBlocking {
        val records = RecordRepository(context)
        records.setDayTheme(yesterday, "搬家日").getOrThrow()
        records.setDayTheme(today, "专注日", 2).getOrThrow()
        val reviews = DailyReviewRepository(context)

        // Themes come back in date order, yesterday before today, with the level given to
        // setDayTheme.
        val themes = reviews.getDayThemes(yesterday, today).getOrThrow()
        assertEquals(listOf(yesterday to "搬家日", today to "专注日"), themes.map { it.date to it.theme })
        assertEquals(2, themes.last().level)
        // No review yet is no failure.
        assertNull(reviews.getDailyReview(today).getOrThrow())
        reviews.saveDailyReview(today, "<p>今天 搬完了</p>").getOrThrow()
        // 5 is the two characters of 今天 plus the three of 搬完了, once the <p> tags and the space are
        // left out.
        assertEquals(5, reviews.getDailyReviews(today, today).getOrThrow().single().wordCount)
        assertTrue(reviews.getDailyReview(today).getOrThrow()!!.content.contains("搬完了"))
    }
}
