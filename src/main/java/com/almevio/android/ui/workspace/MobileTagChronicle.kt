/*
 * Shows a full-screen dialog of one tag's history and loads its pages from a remote API in steps.
 * The composable keeps all screen state in remembered state holders and hands read lambdas and
 * setter callbacks to the private load function, so load never touches Compose state directly. One effect
 * starts from an empty list whenever the filter, month or retry counter changes. A second effect
 * asks for the next page with the stored cursor and appends the results. The body composable shows
 * the state and reports user actions back by changing the filter or month or by bumping a counter.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.almevio.android.utils.TokenManager
import java.util.concurrent.CancellationException

@Composable
fun MobileTagChronicleDialog(
    tag: String,
    onDismiss: () -> Unit,
    onOpenTodo: (Int) -> Unit,
    onMembership: () -> Unit,
    onExport: () -> Unit,
    api: MobileLibraryAPI? = null
) {
    val context = LocalContext.current
    val token = remember { TokenManager(context) }
    // Computed once per dialog; if the zone has no id, the later non-null assertion throws and the
    // load ends on the retry message.
    val timeZoneId = remember { MobileRecordStatistics.zone(token.user).id }
    val today = remember { MobileWorkspaceRules.today() }
    val filter = remember { mutableStateOf("records") }
    // Null means no month is chosen, which also allows load to fill the month list.
    val selectedMonth = remember { mutableStateOf<String?>(null) }
    val items = remember { mutableStateOf<List<MobileTagChronicleRules.Item>>(emptyList()) }
    val todos = remember { mutableStateOf<List<MobileTagChronicleRules.TodoItem>>(emptyList()) }
    val nextCursor = remember { mutableStateOf<String?>(null) }
    val summary = remember { mutableStateOf<MobileTagChronicleRules.Summary?>(null) }
    val availableMonths = remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    val locked = remember { mutableStateOf(false) }
    val preview = remember { mutableStateOf(false) }
    val loading = remember { mutableStateOf(true) }
    val message = remember { mutableStateOf<String?>(null) }
    // Both counters only exist to change an effect key: incrementing one restarts the effect that
    // is keyed on it.
    val reloadToken = remember { mutableIntStateOf(0) }
    val moreToken = remember { mutableIntStateOf(0) }

    // Reload the first page whenever the filter, the month or the retry counter changes.
    LaunchedEffect(filter.value, selectedMonth.value, reloadToken.intValue) {
        items.value = emptyList()
        todos.value = emptyList()
        nextCursor.value = null
        // On the records filter the old summary stays on screen while the new page loads, and a
        // new summary replaces it only if the page carries one.
        if (filter.value != "records") summary.value = null
        load(token, api, context, tag, timeZoneId, today, { loading.value = it }, { message.value = it }, { filter.value },
            { selectedMonth.value.orEmpty() }, { locked.value = it }, { preview.value = it }, { items.value = it }, { todos.value = it },
            { nextCursor.value = it }, { summary.value = it }, { availableMonths.value = it }, null)
    }
    // Append the next page when more is requested.
    LaunchedEffect(moreToken.intValue, filter.value, selectedMonth.value, reloadToken.intValue) {
        // The effect also runs at first composition with a count of 0, and that run is skipped; a
        // null cursor means there is no further page.
        if (moreToken.intValue > 0 && nextCursor.value != null) {
            load(token, api, context, tag, timeZoneId, today, { loading.value = it }, { message.value = it }, { filter.value },
                { selectedMonth.value.orEmpty() }, { locked.value = it }, { preview.value = it }, { items.value = items.value + it },
                { todos.value = todos.value + it }, { nextCursor.value = it }, { summary.value = it },
                { availableMonths.value = it }, nextCursor.value)
        }
    }

    val colors = MaterialTheme.colorScheme
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize(), color = colors.background) {
            MobileTagChronicleContent(locked, preview, colors, onMembership, summary, filter,
                availableMonths, selectedMonth, items, todos, onOpenTodo, loading, message,
                nextCursor, moreToken, onExport, onDismiss, tag, reloadToken)
        }
    }
}

private suspend fun load(
    token: TokenManager,
    custom: MobileLibraryAPI?,
    context: Context,
    tag: String,
    timeZoneId: String?,
    today: String,
    setLoading: (Boolean) -> Unit,
    setMessage: (String?) -> Unit,
    filter: () -> String,
    month: () -> String,
    setLocked: (Boolean) -> Unit,
    setPreview: (Boolean) -> Unit,
    setItems: (List<MobileTagChronicleRules.Item>) -> Unit,
    setTodos: (List<MobileTagChronicleRules.TodoItem>) -> Unit,
    setCursor: (String?) -> Unit,
    setSummary: (MobileTagChronicleRules.Summary?) -> Unit,
    setMonths: (List<Pair<String, String>>) -> Unit,
    cursor: String?
) {
    setLoading(true)
    setMessage(null)
    // Taken before the call so the check after parsing can tell if the stored token changed during
    // the request.
    val user = token.getToken()
    try {
        val api = custom ?: MobileSocialRemote(context)
        val response = api.call(
            MobileTagChronicleRules.path(
                tag,
                filter(),
                cursor,
                month(),
                timeZoneId!!
            )
        )
        // The last argument tells the parser whether this is the first page.
        val page = MobileTagChronicleRules.parse(response, filter(), today, cursor == null)
        // Drop the result if the session changed while loading.
        if (user != token.getToken()) {
            setLoading(false)
            return
        }
        setLocked(page.locked)
        setPreview(page.preview)
        if (cursor == null) {
            setItems(page.records)
            setTodos(page.todos)
        } else {
            setItems(page.records)
            setTodos(page.todos)
        }
        setCursor(page.next)
        // Without a summary on the page, the previous summary and month list stay as they were.
        page.summary?.let { chart ->
            setSummary(chart)
            // The month list is only filled while no month is selected, so choosing one keeps the
            // full list of choices.
            if (month().isEmpty() && chart.months.isNotEmpty()) setMonths(chart.months)
        }
    } catch (error: CancellationException) {
        // Rethrown so that cancellation, for example when an effect key changes, stops the
        // coroutine instead of showing the error message.
        throw error
    } catch (error: Exception) {
        // Any other failure, including the null time zone assertion, ends in this retry prompt,
        // and the body's retry callback increments reloadToken.
        setMessage("标签档案暂未加载，点此重试")
    }
    setLoading(false)
}
