/*
 * How the app reads and writes the server's JSON: MobilePayloadAdapters (JSON-in-string lists,
 * "1"/"0" flags, the {todos} wrapper, bare records), TodoStatus wire values, and
 * ExplicitJsonBodyConverter keeping explicit nulls in JSON bodies while leaving other bodies to Gson.
 */
package com.almevio.android.network

import com.almevio.android.data.model.ApiResponse
import com.almevio.android.data.model.RecordWrapper
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.TodoStatus
import com.almevio.android.data.model.UpdateTodoRequest
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Plain JUnit with no Robolectric runner: the Gson from RetrofitClient.getGson carries the app's
 * adapters, so parsing and writing are checked without a device or server.
 */
class PayloadAdaptersTest {
    private val gson = RetrofitClient.getGson()

    @Test
    fun recordListsSentAsTextOrNullAreRead() {
        // tags arrives as JSON text holding an array, hierarchicalTags as null, images as a blank
        // string, content as null, and date is absent; each is read as an empty value or a parsed
        // list instead of failing.
        val record = gson.fromJson(
            """{"id":7,"content":null,"tags":"[\"工作\",\"学习/英语\"]","hierarchicalTags":null,"images":" ","startTime":"2024-03-05T09:00:00+08:00"}""",
            TimeRecord::class.java
        )
        assertEquals(listOf("工作", "学习/英语"), record.tags)
        assertEquals(emptyList<Any>(), record.hierarchicalTags)
        assertEquals(emptyList<String>(), record.images)
        assertEquals("", record.content)
        assertEquals("", record.date)

        // A bare record where {record} is expected is wrapped; a list in text that is no list fails.
        assertEquals(7, gson.fromJson("""{"id":7,"content":"x","date":"2024-03-05"}""", RecordWrapper::class.java).record.id)
        // The text 工作 is not a JSON array, so it is rejected rather than read as a one-item list.
        assertThrows(JsonParseException::class.java) { gson.fromJson("""{"id":1,"tags":"工作"}""", TimeRecord::class.java) }
    }

    @Test
    fun todoFlagsListsStatusAndWrapperAreRead() {
        val type = object : TypeToken<ApiResponse<List<Todo>>>() {}.type
        val body: ApiResponse<List<Todo>> = gson.fromJson(
            """{"success":true,"data":{"todos":[
                {"id":1,"title":null,"isImportant":"1","isPinned":"0","isRecurring":"true","repeatDays":"[1,3]","status":"in-progress","completedDates":"[\"2024-03-04\"]"},
                {"id":2,"title":"b","status":"cancelled","children":[{"id":3,"title":"c","status":"completed","isImportant":0}]}
            ]}}""",
            type
        )
        val (first, second) = body.data!!
        assertEquals("", first.title)
        // Flags come as "1", "0", "true" and, in the child, the number 0; all are read as
        // booleans.
        assertEquals(true, first.isImportant)
        assertEquals(false, first.isPinned)
        assertEquals(true, first.isRecurring)
        assertEquals(listOf(1, 3), first.repeatDays)
        assertEquals(listOf("2024-03-04"), first.completedDates)
        assertEquals(TodoStatus.IN_PROGRESS, first.status)
        assertEquals(TodoStatus.CANCELLED, second.status)
        assertEquals(TodoStatus.COMPLETED, second.children!!.single().status)
        assertEquals(false, second.children!!.single().isImportant)
    }

    @Test
    fun todoStatusWireValuesRoundTrip() {
        assertEquals(listOf("pending", "in-progress", "completed", "cancelled"), TodoStatus.entries.map { it.value })
        TodoStatus.entries.forEach { status ->
            assertEquals("\"${status.value}\"", gson.toJson(status))
            assertEquals(status, gson.fromJson("""{"id":1,"title":"t","status":"${status.value}"}""", Todo::class.java).status)
        }
        // An unknown spelling such as in_progress becomes a null status, not a parse error.
        assertNull(gson.fromJson("""{"id":1,"title":"t","status":"in_progress"}""", Todo::class.java).status)
    }

    @Test
    fun explicitNullsReachTheServerOnlyInJsonBodies() {
        // Retrofit asks converter factories in the order added, so ExplicitJsonBodyConverter gets
        // the first chance and Gson handles any type it declines.
        val retrofit = Retrofit.Builder().baseUrl("http://127.0.0.1/")
            .addConverterFactory(ExplicitJsonBodyConverter)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
        fun written(type: Class<*>, value: Any): String {
            @Suppress("UNCHECKED_CAST")
            val converter = retrofit.requestBodyConverter<Any>(type, emptyArray(), emptyArray())
            // The request body is written into an okio Buffer so the exact bytes sent can be
            // compared as text.
            return Buffer().also { converter.convert(value)!!.writeTo(it) }.readUtf8()
        }

        val fields = JsonObject().apply {
            addProperty("status", "pending")
            add("taskDate", com.google.gson.JsonNull.INSTANCE)
        }
        // A JsonObject body keeps taskDate as an explicit null.
        assertEquals("""{"status":"pending","taskDate":null}""", written(JsonObject::class.java, fields))
        // A typed request is Gson's: unset fields stay out of the body.
        val typed = written(UpdateTodoRequest::class.java, UpdateTodoRequest(status = "completed"))
        // Gson leaves out UpdateTodoRequest's unset fields, so no null taskDate is sent.
        assertEquals("""{"status":"completed"}""", typed)
        // The explicit-null converter declines typed requests by returning null.
        assertTrue(ExplicitJsonBodyConverter.requestBodyConverter(UpdateTodoRequest::class.java, emptyArray(), emptyArray(), retrofit) == null)
    }
}
