package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo
import com.almevio.android.network.ApiService
import kotlinx.coroutines.CoroutineScope

internal class DayTodosBlock(
    private val requestedDay: String,
    private val offset: Int,
    private val model: MobileWorkspaceViewModel,
    private val source: ApiService,
) {
    suspend operator fun invoke(scope: CoroutineScope): Pair<String, Result<List<Todo>>> {
        val day = MobileWorkspaceRules.addDays(requestedDay, offset)
        // The fetch uses the shifted day, not requestedDay, as its key.
        return day to invokeSuspendRead { FetchTodosBlock(model, day, source).invoke() }
    }
}
