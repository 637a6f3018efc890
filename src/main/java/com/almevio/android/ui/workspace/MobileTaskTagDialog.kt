/*
 * Shows a dialog for picking task tags from a tag library, with search, rank filters, creation of
 * new tags from the query, and a limit on how many tags can be selected. `MobileTaskTagDialog`
 * owns all the state. On first composition it loads the account and rank lists through a
 * `MobileTaskTagIO`, then derives the visible choices from them. On confirm it sends the draft and
 * any newly created tags through `apply`. `MobileTaskTagContent` only renders and reports events
 * through callbacks, and it disables every input while an apply is running.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.utils.TokenManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * The HTTP client gets the token value read once here. The engine also gets a lambda that reads
 * `tokens.token` each time it is invoked, so it can see a token that changed after construction.
 */
fun mobileTaskTagIO(context: Context): MobileTaskTagIO {
  val tokens = TokenManager(context.applicationContext)
  val token = tokens.token
  val api = MobileTaskTagHTTP(token)
  val engine = MobileTaskTagEngine(api) { tokens.token }
  return EngineTaskTagIO(engine, token, tokens)
}

@Composable
fun MobileTaskTagDialog(
  selected: List<String>,
  extra: List<String> = emptyList(),
  io: MobileTaskTagIO? = null,
  onDismiss: () -> Unit,
  onApply: (List<String>) -> Unit,
  title: String = "待办标签",
  limit: Int = 10,
) {
  val context = LocalContext.current
  // `remember` has no keys, so the client is built once for this dialog instance. A different `io`
  // passed on a later recomposition is ignored.
  val client = remember { io ?: mobileTaskTagIO(context) }
  val created = remember { mutableStateOf(emptySet<String>()) }
  // The draft is seeded from `selected` only once. Later changes to `selected` do not reset the
  // user's edits.
  val draft = remember { mutableStateOf(MobileTaskTagRules.normalize(selected)) }
  val account = remember { mutableStateOf<MobileLibraryAccount?>(null) }
  val ranks = remember { mutableStateOf<Map<String, List<String>>>(emptyMap()) }
  // Rank modes are keys into `ranks`. The "all" entry doubles as the list of loaded tag IDs
  // further down.
  val rank = remember { mutableStateOf("all") }
  val query = remember { mutableStateOf("") }
  val error = remember { mutableStateOf<String?>(null) }
  val loading = remember { mutableStateOf(false) }
  val busy = remember { mutableStateOf(false) }
  val scope = rememberCoroutineScope()
  MobileSocialAccountEffect(onDismiss)
  // Returning early while loading or busy prevents overlapping loads and stops a reload from
  // racing a pending apply. `loading` is set before `launch`, so a second call in the same frame
  // already sees it.
  fun refresh() {
    if (loading.value || busy.value) return
    loading.value = true
    scope.launch {
      loading.value = true
      try {
        // `ranks` is fetched only after `load` succeeds. A rank failure is caught by the inner
        // block, so the loaded account is kept and only a softer message is shown. A `load`
        // failure skips `ranks` entirely.
        account.value = client.load()
        // The error is cleared only after a successful load, and before the rank call that may set
        // its own message.
        error.value = null
        try {
          ranks.value = client.ranks()
        } catch (error: CancellationException) {
          // Cancellation is rethrown in both blocks, so leaving composition ends the coroutine
          // instead of turning into an error message.
          throw error
        } catch (e: Exception) {
          error.value = "常用与最近标签暂未更新，仍可从全部标签选择。"
        }
      } catch (error: CancellationException) {
        throw error
      } catch (e: Exception) {
        error.value = "标签库暂未更新，已选标签保留。可重试。"
      } finally {
        // `loading` is reset on success, on failure and on cancellation alike.
        loading.value = false
      }
    }
  }
  // Adding a tag that is already in the draft counts as success with no change. With `limit` 10
  // and 10 tags selected, a new tag sets the limit message and returns false. `onCreate` relies on
  // this result to decide whether to keep the query; `onToggle` ignores it.
  fun add(tag: String): Boolean {
    if (draft.value.any { it == tag }) return true
    if (draft.value.size >= limit) {
      error.value = "最多选择 $limit 个标签"
      return false
    }
    draft.value = draft.value + tag
    return true
  }
  // The key is the remembered client, so this runs once when the dialog enters composition.
  LaunchedEffect(client) { refresh() }
  val library = account.value
  val loadedIDs = ranks.value["all"].orEmpty()
  // The candidates are `extra` plus the loaded "all" IDs, checked against the library. When
  // `choices` returns null, or before the library has loaded, only the current draft is offered.
  val baseChoices = if (library != null) {
    MobileTaskTagRules.choices(library, extra + loadedIDs, draft.value) ?: MobileTaskTagRules.normalize(draft.value)
  } else {
    MobileTaskTagRules.normalize(draft.value)
  }
  // Colors from the loaded account win. Until the account loads, the user's stored `tagColors` are
  // used, or an empty map.
  val colors = account.value?.colors ?: remember {
    TokenManager(context).user?.tagColors ?: emptyMap()
  }
  // Trimming makes a query of only spaces count as blank, so it neither filters the list nor
  // offers creation.
  val text = query.value.trim()
  // Without a query, a rank mode other than "all" narrows the choices to that rank's tags, in rank order.
  val ordered = if (text.isBlank() && rank.value != "all") {
    (ranks.value[rank.value] ?: emptyList()).filter { baseChoices.contains(it) }
  } else {
    baseChoices
  }
  // Matching is a case-insensitive substring test. For example, "Work" matches "home/work". With a
  // non-blank query the rank filter above is bypassed, so the search runs over all base choices.
  val filtered = ordered.filter { item -> text.isBlank() || item.contains(text, ignoreCase = true) }
  MobileTaskTagContent(
    draft = draft.value,
    query = query.value,
    choices = filtered,
    loading = loading.value,
    busy = busy.value,
    error = error.value,
    onQuery = { query.value = it },
    onToggle = { tag ->
      if (draft.value.contains(tag)) draft.value = draft.value - tag
      else add(tag)
    },
    onRemove = { tag -> draft.value = draft.value.filter { it != tag } },
    onClear = { draft.value = emptyList() },
    onCreate = {
      try {
        // The raw query is turned into a tag path and validated. Any exception thrown by either
        // call becomes the error text.
        val tag = MobileTaskTagRules.path(query.value)
        MobileTaskTagRules.validate(tag)
        if (add(tag)) {
          // `created` records tags that came from the query rather than from the library, and it
          // is sent with the draft on confirm. The query is cleared only when the tag was actually
          // added.
          created.value = created.value + tag
          query.value = ""
        }
      } catch (e: Exception) {
        error.value = e.message
      }
    },
    onRetry = { refresh() },
    onDismiss = onDismiss,
    onConfirm = {
      if (!busy.value && !loading.value) {
        // `busy` disables the confirm, cancel and chip controls in the content, and it blocks
        // `refresh` until the apply finishes. `created` is cleared only after success, so after a
        // failure the next confirm sends the same created set again.
        busy.value = true
        scope.launch { applyTagSelection(client, onApply, onDismiss, busy, error, draft, created) }
      }
    },
    rankMode = rank.value,
    onRank = { rank.value = it },
    title = title,
    limit = limit,
    tagColors = colors,
  )
}

/**
 * Holds no state of its own. Every value arrives as a parameter and every user action leaves
 * through a callback, so the caller decides what each tap does.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MobileTaskTagContent(
  draft: List<String>,
  query: String,
  choices: List<String>,
  loading: Boolean,
  busy: Boolean,
  error: String?,
  onQuery: (String) -> Unit,
  onToggle: (String) -> Unit,
  onRemove: (String) -> Unit,
  onClear: () -> Unit,
  onCreate: () -> Unit,
  onRetry: () -> Unit,
  onDismiss: () -> Unit,
  onConfirm: () -> Unit,
  rankMode: String = "all",
  onRank: (String) -> Unit = {},
  title: String = "待办标签",
  limit: Int = 10,
  tagColors: Map<String, String> = emptyMap(),
) {
  val scheme = MaterialTheme.colorScheme
  val dialogBackground = scheme.surface.copy(alpha = 1f)
  val shape = RoundedCornerShape(22.dp)
  // Outside taps and back presses are ignored while an apply runs. Confirm is also disabled during
  // loading, so a draft is never applied against a half-loaded library.
  AlertDialog(
    onDismissRequest = { if (!busy) onDismiss() },
    confirmButton = {
      TextButton(onClick = onConfirm, enabled = !busy && !loading) { Text("确定") }
    },
    dismissButton = {
      TextButton(onClick = onDismiss, enabled = !busy) { Text("取消") }
    },
    title = {
      Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(
          title,
          modifier = Modifier.weight(1f),
          fontSize = 17.sp,
          fontWeight = FontWeight.Bold,
        )
        // Shows the count against the limit, for example "3/10". `add` enforces the limit; this
        // text only displays it.
        Text(
          "已选 ${draft.size}/$limit",
          color = scheme.onSurfaceVariant,
          fontSize = 12.sp,
        )
      }
    },
    text = {
      Column(
        modifier = Modifier
          .fillMaxWidth()
          .heightIn(max = 430.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
      ) {
        OutlinedTextField(
          value = query,
          onValueChange = onQuery,
          modifier = Modifier
            .fillMaxWidth()
            .testTag("task-tag-query"),
          enabled = !busy,
          singleLine = true,
          textStyle = LocalTextStyle.current.copy(fontSize = 13.sp),
          placeholder = { Text("搜索或新建标签") },
          leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
          shape = RoundedCornerShape(12.dp),
        )
        Row(
          modifier = Modifier.fillMaxWidth(),
          verticalAlignment = Alignment.CenterVertically,
        ) {
          // Shows the raw rank-mode string as a label; a tap moves on to the next mode.
          Surface(
            onClick = { onRank(listOf("all", "frequent", "recent").let { it[(it.indexOf(rankMode) + 1) % it.size] }) },
            enabled = !busy,
            shape = RoundedCornerShape(10.dp),
            color = scheme.onSurface.copy(alpha = 0.06f),
          ) {
            Text(rankMode)
          }
          Spacer(Modifier.weight(1f))
          // The clear action appears only when there is something to clear.
          if (draft.isNotEmpty()) {
            Text(
              "清空已选",
              color = scheme.primary,
              fontSize = 12.sp,
              fontWeight = FontWeight.Medium,
              modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .clickable(enabled = !busy, onClick = onClear)
                .padding(horizontal = 6.dp, vertical = 4.dp),
            )
          }
        }
        if (draft.isNotEmpty()) {
          // Tapping a selected chip removes it through `onRemove`.
          FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
          ) {
            draft.forEach { tag ->
              val hex = MobileLibraryRules.color(tag, tagColors)
              // `parseColor` throws on a malformed hex string, so such tags fall back to the
              // theme's primary color instead of crashing.
              val color = runCatching {
                Color(android.graphics.Color.parseColor(hex))
              }.getOrDefault(scheme.primary)
              Surface(
                modifier = Modifier
                  .testTag("task-tag-selected-$tag")
                  .clickable(enabled = !busy) { onRemove(tag) },
                shape = RoundedCornerShape(999.dp),
                color = color,
              ) {
                Text(tag)
              }
            }
          }
        }
        // The retry button calls `onRetry`, which does nothing while a load or an apply is in
        // progress.
        if (error != null) {
          Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
          ) {
            Text(
              error,
              modifier = Modifier.weight(1f),
              color = scheme.error,
              fontSize = 12.sp,
            )
            TextButton(
              onClick = onRetry,
              enabled = !busy,
              contentPadding = PaddingValues(horizontal = 6.dp),
            ) { Text("重试") }
          }
        }
        if (loading) {
          Box(
            modifier = Modifier
              .fillMaxWidth()
              .padding(vertical = 12.dp),
            contentAlignment = Alignment.Center,
          ) {
            CircularProgressIndicator(
              modifier = Modifier.size(20.dp),
              color = scheme.primary,
              strokeWidth = 2.dp,
            )
          }
        }
        // `weight(1f, fill = false)` lets the choice list take the space left under the 430 dp cap
        // and scroll beyond it. With only a few chips, the list stays short instead of stretching.
        Column(
          modifier = Modifier
            .weight(1f, fill = false)
            .fillMaxWidth()
            .verticalScroll(rememberScrollState()),
          verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
          FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
          ) {
            choices.forEach { tag ->
              val selected = draft.contains(tag)
              val hex = MobileLibraryRules.color(tag, tagColors)
              val color = runCatching {
                Color(android.graphics.Color.parseColor(hex))
              }.getOrDefault(scheme.primary)
              // Selected chips use the full tag color. Unselected chips use a 10% tint for the
              // background and a 25% tint for the border.
              val chipBg = if (selected) color else color.copy(alpha = 0.1f)
              val chipBorder = if (selected) color else color.copy(alpha = 0.25f)
              Surface(
                modifier = Modifier
                  .testTag("task-tag-choice-$tag")
                  .clickable(enabled = !busy) { onToggle(tag) },
                shape = RoundedCornerShape(999.dp),
                color = chipBg,
                border = BorderStroke(1.dp, chipBorder),
              ) {
                Text(tag)
              }
            }
          }
          // Creation is offered only when a non-blank query matches no choice. A query that is a
          // substring of an existing tag hides this button.
          if (query.isNotBlank() && choices.isEmpty()) {
            TextButton(onClick = onCreate, enabled = !busy) {
              Text("新建标签")
            }
          }
        }
      }
    },
    shape = shape,
    containerColor = dialogBackground,
  )
}
