package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.almevio.android.data.model.Todo
import com.almevio.android.data.repository.TodoRepository
import com.almevio.android.ui.workspace.MobileWorkspaceRules.RecordTodoFilter
import com.almevio.android.utils.TokenManager
import kotlinx.coroutines.CancellationException

@Composable
fun MobileRecordTodoPicker(
    selectedTodoId: Int?,
    day: String = MobileWorkspaceRules.today(),
    onDismiss: () -> Unit,
    onTodoSelected: (Int?) -> Unit,
    onSelectedDay: (String) -> Unit = {},
    onSelectedTodo: ((Todo?) -> Unit)? = null,
    onRecordTitle: ((String) -> Unit)? = null
) {
    val context = LocalContext.current
    // Remembered so every later getToken comparison goes through the same instance.
    val tokenManager = remember { TokenManager(context) }
    // Token at first composition; results are dropped if the signed-in account changes.
    val scopeToken = remember { tokenManager.getToken() }
    // Only Retry changes this; because it is an effect key, each increment restarts the load.
    var reloadNonce by remember { mutableIntStateOf(0) }
    var allTodos by remember { mutableStateOf<List<Todo>>(emptyList()) }
    var dayTodos by remember { mutableStateOf<List<Todo>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var errorText by remember { mutableStateOf<String?>(null) }

    // Changing day or reloadNonce cancels a running load and starts a new one. The two requests
    // run one after the other, so if the first fails the second is never made.
    LaunchedEffect(day, reloadNonce) {
        loading = true
        errorText = null
        try {
            val repository = TodoRepository(context)
            // getOrThrow turns a failed Result into an exception, which the generic catch below
            // reports as an error.
            val source = repository.getTodos().getOrThrow()
            val targetDay = repository.getTodos(day).getOrThrow()
            if (scopeToken == tokenManager.getToken()) {
                allTodos = source.todos
                dayTodos = targetDay.todos
            } else {
                // Nothing is stored from the other account; the lists keep their previous contents
                // and the dialog is closed.
                onDismiss()
            }
        } catch (cancelled: CancellationException) {
            // Rethrown so that cancellation, when a key changes or the dialog leaves composition,
            // is not shown as a load error by the catch below.
            throw cancelled
        } catch (_: Exception) {
            // An error from a request made under a different account is not shown.
            if (scopeToken == tokenManager.getToken()) {
                errorText = "待办未能读取，请重试。"
            }
        } finally {
            // This also runs on cancellation; a restarted effect sets loading back to true on its
            // first line.
            loading = false
        }
    }

    MobileRecordTodoPickerContent(
        selectedTodoId = selectedTodoId,
        all = allTodos,
        instances = dayTodos,
        day = day,
        loading = loading,
        error = errorText,
        onRetry = { reloadNonce += 1 },
        onDismiss = onDismiss
    ) { todoId ->
        if (scopeToken != tokenManager.getToken()) {
            // A pick made after the account changed is dropped and only closes the dialog.
            onDismiss()
            return@MobileRecordTodoPickerContent
        }
        // The rows are rebuilt without the chip or query filter, so lookup is by id alone. If no
        // row matches, onSelectedTodo receives null, no title is sent, the day falls back to an
        // empty string, and onTodoSelected still receives the id.
        val selectedRow = MobileWorkspaceRules.recordLinkRows(allTodos, dayTodos, day).find { it.todo.id == todoId }
        onSelectedTodo?.invoke(selectedRow?.todo)
        selectedRow?.todo?.let { selectedTodo ->
            onRecordTitle?.invoke(MobileWorkspaceRules.recordingTitle(selectedTodo, allTodos))
        }
        onSelectedDay(selectedRow?.day ?: "")
        onTodoSelected(todoId)
    }
}

@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
fun MobileRecordTodoPickerContent(
    selectedTodoId: Int?,
    all: List<Todo>,
    instances: List<Todo>,
    day: String,
    loading: Boolean = false,
    error: String? = null,
    onRetry: () -> Unit = {},
    onDismiss: () -> Unit = {},
    onTodoSelected: (Int?) -> Unit
) {
    var query by remember { mutableStateOf("") }
    var todoFilter by remember(instances) {
        mutableStateOf(if (instances.isNotEmpty()) RecordTodoFilter.TODAY else RecordTodoFilter.OPEN)
    }
    // The filtered rows are recomputed only when a list, the day, the chip or the query changes.
    val options = remember(all, instances, day, todoFilter, query) {
        MobileWorkspaceRules.filterRecordLinkRows(all, instances, day, todoFilter, query)
    }

    // The only dialog button closes it; picking happens through the rows below.
    AlertDialog(onDismissRequest = onDismiss, confirmButton = { TextButton(onDismiss) { Text("关闭") } }, title = { Text("关联待办") }, text = {
        Column(Modifier.fillMaxWidth().heightIn(max = 460.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Chips appear in the enum's declaration order.
                RecordTodoFilter.entries.forEach { item ->
                    FilterChip(
                        selected = todoFilter == item,
                        onClick = { todoFilter = item },
                        label = {
                            Text(
                                when (item) {
                                    RecordTodoFilter.TODAY -> "当日"
                                    RecordTodoFilter.OPEN -> "全部未完成"
                                    RecordTodoFilter.COMPLETED -> "已完成"
                                    RecordTodoFilter.ALL -> "全部"
                                }
                            )
                        }
                    )
                }
            }
            OutlinedTextField(query, { query = it }, modifier = Modifier.fillMaxWidth(), label = { Text("搜索待办") }, singleLine = true)
            if (loading) LinearProgressIndicator(Modifier.fillMaxWidth())
            // Retry calls onRetry, which in the wrapper increments reloadNonce.
            error?.let { message ->
                Text(message, color = MaterialTheme.colorScheme.error)
                TextButton(onRetry) { Text("重试") }
            }
            // The list and the no-link button appear only after a load that ended without an
            // error.
            if (!loading && error == null) {
                TextButton(onClick = { onTodoSelected(null) }) { Text("不关联待办") }
                // The empty-result message shows above an empty LazyColumn, which is still
                // composed.
                if (options.isEmpty()) Text("暂无匹配的待办", color = MaterialTheme.colorScheme.onSurfaceVariant)
                LazyColumn {
                    items(options) { row ->
                        val todo = row.todo
                        TextButton(onClick = { onTodoSelected(todo.id) }, modifier = Modifier.fillMaxWidth().minimumInteractiveComponentSize()) {
                            Text(
                                MobileWorkspaceRules.recordTodoOptionLabel(todo, all, row.day, selectedTodoId),
                                modifier = Modifier.fillMaxWidth(),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                }
            }
        }
    })
}
