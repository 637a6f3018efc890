package com.almevio.android.ui.workspace

import com.google.gson.JsonObject
import com.almevio.android.data.model.Todo
import com.almevio.android.network.ApiService

/** Reads and writes todos through the pinned service while the account token is still the current one. */
internal class FamilyEngineApi(private val token: String, private val model: MobileWorkspaceViewModel, private val service: ApiService) : MobileTodoFamilyAPI {
    override suspend fun read(): List<Todo> {
        if (token != model.tokens.token) throw IllegalStateException("账号已切换")
        val response = service.getTodos()
        // Returns data only when HTTP succeeded and the body reports success; a null body or null
        // data also throws.
        return response.body()?.takeIf { response.isSuccessful && it.success }?.data ?: throw IllegalStateException("待办读取失败，请刷新")
    }

    override suspend fun write(id: Int, fields: JsonObject) {
        if (token != model.tokens.token) throw IllegalStateException("账号已切换")
        val response = service.updateTodoFields(id, fields)
        if (!response.isSuccessful || response.body()?.success != true) throw IllegalStateException("保存结果未确认")
    }
}
