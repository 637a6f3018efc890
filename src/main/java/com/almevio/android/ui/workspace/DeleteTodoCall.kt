package com.almevio.android.ui.workspace

import com.almevio.android.data.model.ApiResponse
import com.almevio.android.data.model.DeleteTodoResponse

import retrofit2.Response

private class DeleteTodoCall(
    private val model: MobileWorkspaceViewModel,
    private val id: Int,
) {
    suspend operator fun invoke(): Response<ApiResponse<DeleteTodoResponse>> {
        return model.api.deleteTodo(id)
    }
}
