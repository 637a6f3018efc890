package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.almevio.android.data.model.CreateTodoRequest
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.ui.notifications.MobileNoticeRequests
import com.almevio.android.utils.TokenManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MobileTaskAddAction(
    private val row: MobileTaskRow?,
    private val tokens: TokenManager,
    private val scope: CoroutineScope,
    private val addingDelegate: MutableState<Boolean>,
    private val newSubDelegate: MutableState<String>,
    private val tasksStateDelegate: State<MobileTasksState>,
    private val model: MobileWorkspaceViewModel,
    private val original: MobileTaskRow,
    private val timer: MobileOpenRecordStore,
    private val recordsBusyDelegate: MutableState<Boolean>,
    private val recordGenerationDelegate: MutableIntState,
    private val recordPageDelegate: MutableIntState,
    private val recordsDelegate: MutableState<List<TimeRecord>>,
    private val recordsMoreDelegate: MutableState<Boolean>,
    private val recordsLoadedDelegate: MutableState<Boolean>,
    private val recordErrorDelegate: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // With no selected row there is no parent, so nothing happens.
        val parentRow = row ?: return
        // A request already in flight or a blank title ends the call, so a double tap cannot
        // create two subtasks.
        if (addingDelegate.value || newSubDelegate.value.isBlank()) return
        addingDelegate.value = true
        // Captured before launching so the later checks can tell whether the session changed in
        // the meantime.
        val token = tokens.token
        scope.launch {
            try {
                val api = MobileNoticeRequests.api(token)
                // The parent is looked up again in the current task state, so its latest date is
                // used; if it is gone, taskDate is sent as null.
                val parent = tasksStateDelegate.value.all.firstOrNull { it.id == parentRow.todo.id }
                // Keeps only the first ten characters of the parent's taskDate string.
                val day = parent?.taskDate?.take(10)
                val response = api.createTodo(CreateTodoRequest(
                    content = newSubDelegate.value.trim(),
                    todoStatus = "pending",
                    parentId = parentRow.todo.id,
                    taskDate = day,
                    tag = parentRow.todo.effectiveTag,
                    secondTags = parentRow.todo.recordingTags
                ))
                val body = response.body()
                // A failed status, a missing body or a success flag other than true throws here
                // and lands in the catch, so the typed title stays in place.
                check(response.isSuccessful && body?.success == true)
                // Results only apply while the same session is still signed in.
                if (token == tokens.token) {
                    newSubDelegate.value = ""
                    refreshRecords(
                        model, original, timer, tokens, scope, recordsBusyDelegate,
                        recordGenerationDelegate, recordPageDelegate, recordsDelegate,
                        recordsMoreDelegate, recordsLoadedDelegate, recordErrorDelegate
                    )
                }
            } catch (_: Exception) {
                if (token == tokens.token) {
                    recordErrorDelegate.value = "子任务没有添加成功，输入已保留。"
                }
            } finally {
                // Always cleared, even after an error or a session change, so adding works again.
                addingDelegate.value = false
            }
        }
    }
}
