package com.almevio.android.ui.workspace

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.network.RecordQueryWindow
import com.almevio.android.ui.notifications.MobileNoticeRequests
import com.almevio.android.utils.TokenManager

// Screen entry point: builds and remembers the plan store, starts its load and dispose effects,
// and shows the dialog that hosts the plan content.
@Composable
fun MobilePlanScreen(
    day: String = MobileWorkspaceRules.today(),
    todoId: Int? = null,
    blockId: String? = null,
    onBack: () -> Unit,
    provided: MobilePlanStore? = null,
) {
    val context = LocalContext.current
    val tokenManager = remember { TokenManager(context) }
    // Keyed on all four inputs, so changing any of them builds a new store; the old store is
    // closed by the DisposableEffect below, since that effect is also keyed on store.
    val store = remember(day, todoId, blockId, provided) {
        provided ?: MobilePlanStore(
            day,
            engine = MobilePlanEngine(
                MobileSocialRemote(context),
                tokenManager::getToken,
            ),
            tokenProvider = tokenManager::getToken,
            recordsLoader = { targetDay, token ->
                val range = RecordQueryWindow.resolve(targetDay, targetDay, overlap = true)
                val api = MobileNoticeRequests.api(token)
                val records = mutableListOf<TimeRecord>()
                var page = 1
                // Reads page by page, stopping at the last page or after 1000 pages.
                do {
                    val response = api.getRecords(
                        startDate = range.first,
                        endDate = range.second,
                        limit = 500,
                        page = page,
                        includePlan = true,
                    )
                    val body = response.body()
                    // Data stays null if the body is missing, the HTTP call failed, or the success
                    // flag is false.
                    val data = if (body != null && response.isSuccessful && body.success) body.data else null
                    // A failure on any page throws IllegalStateException and ends the whole load,
                    // discarding pages already read.
                    check(data != null) {
                        "记录未能读取"
                    }
                    records += data.records
                    // With pagination.pages = 3, pages 1, 2 and 3 are fetched, then page becomes 4
                    // and the loop stops.
                    page += 1
                } while (page <= data.pagination.pages && page <= 1_000)
                records
            },
            taskId = todoId,
            blockId = blockId,
        )
    }
    val state by store.state.collectAsState()
    LaunchedEffect(store) { store.load() }
    DisposableEffect(store) { onDispose { store.close() } }
    MobileSocialAccountEffect { onBack() }
    // A dismiss request is ignored while the store reports saving.
    Dialog(
        onDismissRequest = { if (!state.saving) onBack() },
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        MobileInputResize()
        MobilePlanContent(
            state = state,
            store = store,
            onBack = onBack,
        )
    }
}
