/*
 * The 时间轴 tab's record search: a keyword field and the user's tag chips, one search page
 * through MobileTimelineExtras.searchPath / parseSearch, the hit count with its total time, the
 * hits as RecordSearchItemContent cards (a tap opens the hit's day) and, for a free user, the
 * note that older records need membership.
 */
package com.almevio.android.ui.workspace

import android.app.Application
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.almevio.android.ui.me.MobileOverview
import com.almevio.android.utils.TokenManager
import java.util.concurrent.CancellationException

/**
 * Keeps the query, the selected tag, the loaded page, loading, error and the earliest searchable
 * day as remembered state. Every change of query or tag restarts the one LaunchedEffect, which
 * drops the old page and fetches page 1 again. A non-empty initialTag therefore starts a search as
 * soon as the dialog opens.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun MobileTimelineSearch(
    initialTag: String,
    onDismiss: () -> Unit,
    onOpenDay: (String) -> Unit,
    onMembership: () -> Unit,
) {
    val context = LocalContext.current
    val api = remember { MobileLibraryHTTP(context.applicationContext as Application) }
    val user = remember { TokenManager(context).user }
    // Computed once when the dialog opens. With no signed-in user, both tag lists are empty. Tags
    // changed in settings while the dialog is open do not reach the chips.
    val chips = remember { MobileTimelineExtras.tagChips(user?.settings?.customTags.orEmpty(), user?.settings?.archivedTags.orEmpty()) }
    var query by remember { mutableStateOf("") }
    var tag by remember { mutableStateOf(initialTag) }
    var page by remember { mutableStateOf<MobileTimelineExtras.SearchPage?>(null) }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var earliest by remember { mutableStateOf("") }
    // A query of only spaces with no tag is not a search. For example, query "  " with tag ""
    // makes the effect clear the results and stop.
    val searching = query.isNotBlank() || tag.isNotEmpty()
    // Each keystroke or chip tap cancels the running search and starts a new one, so only the
    // newest input can set page or error.
    LaunchedEffect(query, tag) {
        // Cleared before the searching check, so emptying the field or unselecting the chip also
        // removes the old hits and message.
        page = null
        error = null
        if (!searching) return@LaunchedEffect
        loading = true
        try {
            // The member range is read again for each search with the stored token. A null range
            // counts as not active, with 30 free days.
            val range = context.readMemberRange(TokenManager(context).getToken())
            // Kept in state because the membership note below reuses it. Only the next search
            // replaces it; stopping a search does not clear it.
            earliest = MobileTimelineExtras.earliestDay(range?.active == true, range?.freeDays ?: 30, MobileWorkspaceRules.today())
            // Only page 1 is requested; the dialog has no way to load further pages.
            page = MobileTimelineExtras.parseSearch(api.call(MobileTimelineExtras.searchPath(query, tag, earliest, 1)), 0)
        } catch (e: CancellationException) {
            // A search superseded by newer input is cancelled. Rethrowing ends it without writing
            // the cancellation into error.
            throw e
        } catch (e: Exception) {
            error = e.message ?: "搜索暂时失败"
        } finally {
            loading = false
        }
    }
    val scheme = MaterialTheme.colorScheme
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize(), color = scheme.background) {
            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("搜索记录", modifier = Modifier.weight(1f), fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    TextButton(onClick = onDismiss) { Text("关闭") }
                }
                OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth(), placeholder = { Text("关键词") }, singleLine = true)
                if (chips.isNotEmpty()) {
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // One tag at a time: tapping the selected chip clears the tag, and tapping
                        // another replaces it. Either way the search restarts.
                        chips.forEach { chip ->
                            Text(
                                "#$chip",
                                color = if (chip == tag) scheme.primary else scheme.onSurfaceVariant,
                                fontWeight = if (chip == tag) FontWeight.Bold else FontWeight.Normal,
                                modifier = Modifier.clickable { tag = if (tag == chip) "" else chip }.padding(4.dp),
                            )
                        }
                    }
                }
                // Appears only once a page has loaded; each new search hides it, because the
                // effect first sets page to null.
                page?.let { Text("共 ${it.total} 条 · ${MobileOverview.duration(it.totalMinutes.toDouble())}", color = scheme.onSurfaceVariant, fontSize = 12.sp) }
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Checked top to bottom, and the first match wins. With no input the hint
                    // shows even if an old error remains. While loading with no page, the progress
                    // text shows. After a failure, loading is false and page is null, so the error
                    // text shows.
                    val stage = when {
                        !searching -> "输入关键词，或点上方标签快速反查历史时间记录"
                        loading && page == null -> "正在搜索记录…"
                        error != null -> error
                        page?.hits.isNullOrEmpty() -> "没有找到匹配的时间记录"
                        else -> null
                    }
                    // The else branch is reached only when page has at least one hit, since a null
                    // page or empty hits give a stage text.
                    if (stage != null) item { Text(stage, color = scheme.onSurfaceVariant, fontSize = 13.sp) }
                    else RecordSearchItemContent(page!!.hits, scheme, onOpenDay)
                    // Hidden while a search runs. After any finished search, failed ones included,
                    // it shows whenever earliest is non-empty.
                    if (searching && !loading && earliest.isNotEmpty()) {
                        item { TextButton(onClick = onMembership) { Text("免费版只搜索 $earliest 之后的记录，了解会员") } }
                    }
                }
            }
        }
    }
}
