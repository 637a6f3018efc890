package com.almevio.android.ui.recordedit

import android.content.Context
import android.net.Uri

import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.model.Todo
import com.almevio.android.data.repository.AuthRepository
import com.almevio.android.data.repository.RecordRepository
import com.almevio.android.data.repository.TodoRepository
import com.almevio.android.utils.TokenManager

/**
 * Each gateway constructs its own repository and token manager instances from the given context.
 */
class RepositoryRecordEditorGateway(context: Context) : RecordEditorGateway {
    private val records = RecordRepository(context)
    private val auth = AuthRepository(context)
    private val tasks = TodoRepository(context)
    private val tokens = TokenManager(context)

    override suspend fun getRecordDetail(id: Int): Result<TimeRecord> = records.getRecordDetail(id)

    override suspend fun updateRecord(id: Int, record: TimeRecord): Result<TimeRecord> = records.updateRecord(id, record)

    override suspend fun deleteRecord(id: Int): Result<Unit> = records.deleteRecord(id)

    override suspend fun uploadImage(context: Context, uri: Uri): Result<String> = records.uploadImage(context, uri)

    override suspend fun tags(): Result<List<String>> {
        // Use the locally stored user when available; otherwise fetch it from the server.
        tokens.getUser()?.let { return Result.success(it.settings?.customTags ?: emptyList()) }
        // This is reached only when no user is stored locally; a fetched user whose settings are
        // null yields an empty list rather than a failure.
        return auth.fetchCurrentUser().fold(
            onSuccess = { Result.success(it.settings?.customTags ?: emptyList()) },
            onFailure = { Result.failure(it) }
        )
    }

    override suspend fun todos(): Result<List<Todo>> = tasks.getTodos().fold(
        onSuccess = { Result.success(it.todos) },
        onFailure = { Result.failure(it) }
    )
}
