package com.almevio.android.ui.recordedit

import android.content.Context
import android.net.Uri
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.model.Todo

/**
 * Data operations used by the record editing UI/ViewModel.
 */
interface RecordEditorGateway {
    suspend fun getRecordDetail(id: Int): Result<TimeRecord>
    suspend fun updateRecord(id: Int, record: TimeRecord): Result<TimeRecord>
    suspend fun deleteRecord(id: Int): Result<Unit>
    suspend fun tags(): Result<List<String>>
    suspend fun todos(): Result<List<Todo>>
    /**
     * The default body always returns a failure with UnsupportedOperationException, so
     * implementations must override it for uploads to succeed.
     */
    suspend fun uploadImage(context: Context, uri: Uri): Result<String> {
        return Result.failure(UnsupportedOperationException("图片上传不可用"))
    }
}
