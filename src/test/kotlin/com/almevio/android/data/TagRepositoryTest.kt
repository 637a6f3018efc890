/*
 * TagRepository through the stand-in with a seeded session: a tag added, renamed (its records
 * follow), archived and restored, coloured and deleted, each read back as the tag screen reads it,
 * and the statistics that count each tag's records.
 */
package com.almevio.android.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.almevio.android.BackendRule
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.repository.RecordRepository
import com.almevio.android.data.repository.TagRepository
import com.almevio.android.network.RetrofitClient
import com.almevio.android.utils.TokenManager
import com.almevio.stub.Account
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TagRepositoryTest {
    @get:Rule val backend = BackendRule()

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun signIn() {
        val store = backend.server.store
        val account = synchronized(store) {
            Account(store.nextId(), "tags${System.nanoTime()}@example.com", "secret1", "标签").also { store.accounts += it }
        }
        TokenManager(context).saveToken(store.issueToken(account))
        // RetrofitClient keeps the first Application it was given (one per process in the app,
        // one per test here), and its token interceptor reads that one's preferences.
        RetrofitClient::class.java.getDeclaredField("cachedRetrofit").apply { isAccessible = true }.set(RetrofitClient, null)
    }

    @Test
    fun tagLifecycleThroughTheLibrary() = runBlocking {
        val tags = TagRepository(context)
        tags.addTag("阅读", emptyList()).getOrThrow()
        tags.addTag("运动", listOf("阅读")).getOrThrow()
        // A second add of the same tag is refused.
        assertTrue(tags.addTag("阅读", listOf("阅读", "运动")).isFailure)
        RecordRepository(context).createRecord(
            TimeRecord(date = "", content = "读书", tags = listOf("阅读"), startTime = "2024-03-05T09:00:00+08:00", endTime = "2024-03-05T10:00:00+08:00")
        ).getOrThrow()

        tags.renameTag("阅读", "读书").getOrThrow()
        assertEquals(listOf("读书", "运动"), tags.getUserTags().getOrThrow().tags)
        assertEquals(1, tags.getTagStatistics().getOrThrow().single { it.name == "读书" }.count)

        tags.archiveTag("运动", listOf("读书", "运动"), emptyList()).getOrThrow()
        assertEquals(listOf("运动"), tags.getArchivedTags().getOrThrow())
        tags.restoreTag("运动", listOf("读书", "运动"), listOf("运动")).getOrThrow()
        assertEquals(emptyList<String>(), tags.getArchivedTags().getOrThrow())

        tags.updateTagColors(mapOf("读书" to "#FF8800")).getOrThrow()
        assertEquals("#FF8800", tags.getTagStatistics().getOrThrow().single { it.name == "读书" }.color)
        tags.deleteTag("运动", listOf("读书", "运动")).getOrThrow()
        assertEquals(listOf("读书"), tags.getUserTags().getOrThrow().tags)
    }
}
