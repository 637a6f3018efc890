package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class FamilyMutationTask(
    private val token: String,
    private val viewModel: MobileWorkspaceViewModel,
    private val onSuccess: () -> Unit,
    private val ids: Set<Int>,
    private val make: (List<Todo>) -> List<MobileTodoWrite>,
) {
    suspend fun run() {
        // Stays true until the task gate write has been ended.
        var dirty = true
        try {
            val writes = withContext(Dispatchers.IO) { familyMutationWrites(viewModel, token, make) }
            // A changed token means the session has moved on, so returning here leaves the finally
            // block to end the gate without touching task state.
            if (token != viewModel.tokens.token) return
            viewModel.applyWrites(writes)
            viewModel.taskGate.endWrite()
            dirty = false
            onSuccess()
            MobileTodoEvents.changed()
            viewModel.refreshTasks(viewModel.upcoming, viewModel.taskDay)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            if (token == viewModel.tokens.token) {
                viewModel.taskGate.endWrite()
                dirty = false
                viewModel._tasks.value = viewModel._tasks.value.copy(
                    message = error.message ?: "保存结果未确认，请刷新核对",
                )
                viewModel.refreshTasks(viewModel.upcoming, viewModel.taskDay, true)
            }
        } finally {
            if (dirty) viewModel.taskGate.endWrite()
            if (token == viewModel.tokens.token) {
                viewModel._tasks.value = viewModel._tasks.value.copy(busy = viewModel._tasks.value.busy - ids)
            }
        }
    }
}
