/*
 * The notice engine's rules: a failed mark-read keeps the notice unread with a retry that works;
 * another account's session never sees the previous list; a list with duplicate ids is refused.
 */
package com.almevio.android.ui.notifications

import com.almevio.android.data.model.AppNotification
import com.almevio.android.data.model.NotificationsData
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Plain JUnit tests that drive MobileNoticeEngine inside runBlocking against an in-memory API.
 */
class MobileNoticeEngineTest {
    /**
     * Records the owner passed to each list call; read throws while failReads is set, which
     * simulates an offline mark-read.
     */
    private class Api(var list: List<AppNotification>) : MobileNoticeAPI {
        var failReads = false
        val lists = mutableListOf<String>()
        override suspend fun list(owner: String): NotificationsData { lists += owner; return NotificationsData(list) }
        override suspend fun read(id: Int, owner: String) { if (failReads) error("offline") }
    }

    private fun notice(id: Int) = AppNotification(id, "公告$id", "内容$id", publishedAt = "2024-05-01T08:30:00Z")

    @Test
    fun aFailedReadStaysUnreadUntilItsRetryWorks() = runBlocking {
        val api = Api(listOf(notice(1), notice(2))).apply { failReads = true }
        // The lambda supplies the current owner token each time the engine asks for it.
        val engine = MobileNoticeEngine(api) { "tk_a" }
        engine.load()
        engine.select(1)
        // With the read failing, both notices stay unread and an error is stored under id 1.
        assertEquals(2, engine.state.value.unreadCount)
        assertEquals("已读状态未同步，点此重试", engine.state.value.readErrors[1])
        api.failReads = false
        // Once reads work again, the retry marks notice 1 read, so the count drops from 2 to 1 and
        // the errors are cleared.
        engine.retryRead()
        assertEquals(1, engine.state.value.unreadCount)
        assertTrue(engine.state.value.readErrors.isEmpty())
    }

    @Test
    fun anotherAccountStartsFromAnEmptyStateAndDuplicateIdsFailTheLoad() = runBlocking {
        var owner = "tk_a"
        val api = Api(listOf(notice(1)))
        val engine = MobileNoticeEngine(api) { owner }
        engine.load()
        engine.select(1)
        // Switches the owner and serves a list that repeats id 3.
        owner = "tk_b"
        api.list = listOf(notice(3), notice(3))
        engine.load()
        // One list call per load, each made with the owner current at that moment.
        assertEquals(listOf("tk_a", "tk_b"), api.lists)
        // The duplicate ids refuse the load: the list stays empty, the selection is cleared and
        // the load error is set.
        assertTrue(engine.state.value.list.isEmpty())
        assertNull(engine.state.value.selectedID)
        assertEquals("公告暂时加载失败，请重试", engine.state.value.error)
    }
}
