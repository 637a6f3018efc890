package com.almevio.android.ui.workspace

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.almevio.android.data.model.CreateTodoRequest
import com.almevio.android.data.model.Todo
import java.util.UUID

object MobileTaskExtras {
    const val MAX_TAGS = 10
    const val MAX_TITLE = 500

    enum class Quadrant(
        val key: String,
        val title: String,
        val badge: String,
        val color: Long
    ) {
        /**
         * Entry order matters: quadrantOf indexes these entries by priority number.
         */
        HIGH("high", "重要紧急", "Q1", 0xFFE5484D),
        MID("mid", "重要不紧急", "Q2", 0xFF3E7BEA),
        LOW("low", "紧急不重要", "Q3", 0xFFD9820B),
        LATER("later", "不重要不紧急", "Q4", 0xFF8E8A82)
    }

    val priorityOptions = listOf(
        "none" to "默认",
        "high" to "重要紧急",
        "mid" to "重要不紧急",
        "low" to "紧急不重要",
        "later" to "不重要不紧急"
    )

    /**
     * Returns (isImportant, priority). For example, "high" gives (true, 1), and an unknown key
     * such as "none" gives (false, 3).
     */
    fun priorityPatch(key: String) = when (key) {
        "high" -> true to 1
        "mid" -> true to 3
        "low" -> false to 1
        "later" -> false to 2
        else -> false to 3
    }

    /**
     * Coercion keeps the index in range: a priority of 5 maps to LATER, and -1 maps to HIGH.
     */
    fun quadrantOf(todo: Todo) = Quadrant.entries[
        MobileWorkspaceRules.priority(todo).coerceIn(0, 3)
    ]

    fun buckets(
        rows: List<MobileTaskRow>,
        includeDone: Boolean
    ): Map<Quadrant, List<MobileTaskRow>> {
        val visible = rows.filter {
            includeDone || MobileWorkspaceRules.open(it.todo)
        }
        // Every quadrant appears as a key, with an empty list if no row falls into it.
        return Quadrant.entries.associateWith { group ->
            visible
                .filter { quadrantOf(it.todo) == group }
        }
    }

    fun dayLabel(day: String, today: String): String {
        val label = MobileTimelineExtras.fullDay(day)
        // The offsets are tried in order. If day is today plus 1, the label gets the tomorrow
        // prefix; days outside -1..1 get the plain label.
        val name = mapOf(-1 to "昨天", 0 to "今天", 1 to "明天")
            .entries
            .firstOrNull {
                MobileWorkspaceRules.addDays(
                    today,
                    it.key
                ) == day
            }
            ?.value
        return if (name == null) label else "$name · $label"
    }

    /**
     * "inbox" means no due date. "tomorrow" means today plus one day. Any other target uses the
     * viewed day if it is not blank, else today.
     */
    fun taskDate(
        target: String,
        today: String,
        viewDay: String?
    ) = when (target) {
        "inbox" -> null
        "tomorrow" -> MobileWorkspaceRules.addDays(today, 1)
        else -> viewDay?.takeIf { it.isNotBlank() } ?: today
    }

    fun lines(text: String) = text
        .split('\n')
        .map { it.trim() }
        .filter { it.isNotEmpty() }

    fun batchRequests(
        text: String,
        target: String,
        priority: String,
        today: String,
        viewDay: String?,
        knownTags: List<String>
    ): List<CreateTodoRequest> {
        val (important, priorityValue) = priorityPatch(priority)
        val dueDate = taskDate(
            target,
            today,
            viewDay
        )
        // Each non-empty trimmed line becomes one request with a fresh UUID clientReference.
        return lines(text).mapNotNull { input ->
            val parsed = MobileTaskTagRules.parse(
                input,
                knownTags
            )
            // If tag parsing leaves a blank title, the whole line is used, cut to 500 characters.
            val title = parsed.title
                .ifBlank { input }
                .trim()
                .take(MAX_TITLE)
            if (title.isEmpty()) {
                return@mapNotNull null
            }
            val tags = parsed.tags.take(MAX_TAGS)
            // The first tag is also the category; with no tags, both fields are null.
            CreateTodoRequest(
                title = title,
                tag = tags.firstOrNull(),
                tags = tags.ifEmpty { null },
                status = "pending",
                priority = priorityValue,
                isImportant = important,
                description = "",
                noteColor = "yellow",
                taskDate = dueDate,
                draftId = UUID.randomUUID().toString()
            )
        }
    }
}

/*
 * Draws a mobile workspace's task quadrants and two dialogs with Jetpack Compose, and keeps no
 * state outside composition. MobileQuadrantView sorts task rows into quadrant buckets and lays the
 * quadrants out two per row. It passes checkbox taps, row taps and per-quadrant add taps back
 * through callbacks, and it blocks toggling for task ids in the busy set. MobileBatchDialog holds
 * the typed text, target and priority as local state and passes all three to onSubmit, while the
 * caller supplies saving and error, which lock the inputs and show failures. MobileWebExportDialog
 * shows a message with the web address and tries to open that address in a browser.
 */

@Composable
fun MobileQuadrantView(rows: List<MobileTaskRow>, includeDone: Boolean, busy: Set<Int>, onToggle: (MobileTaskRow) -> Unit, onOpen: (MobileTaskRow) -> Unit, onAdd: (String) -> Unit) {
  // Buckets are recomputed only when rows or includeDone change, so recompositions caused by a new
  // busy set or new callbacks reuse the previous grouping.
  val buckets = remember(rows, includeDone) { MobileTaskExtras.buckets(rows, includeDone) }
  val colors = MaterialTheme.colorScheme
  Column(Modifier.fillMaxWidth().padding(top = miniDp(16)), verticalArrangement = Arrangement.spacedBy(miniDp(14))) {
    // chunked(2) pairs the quadrants in declaration order, one Row per pair; with an odd count,
    // the last Row holds a single card whose weight of 1f makes it span the full width.
    MobileTaskExtras.Quadrant.values().toList().chunked(2).forEach { pair ->
      Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min), horizontalArrangement = Arrangement.spacedBy(miniDp(14)), verticalAlignment = Alignment.Top) {
        // A quadrant missing from the bucket map is drawn as an empty card with a count of 0.
        pair.forEach { quad ->
          val items = buckets[quad].orEmpty()
          // This accent colour is shared by the header dot, the add button's plus sign and each
          // checkbox's border and fill.
          val color = Color(quad.color)
          // fillMaxHeight works together with the parent Row's IntrinsicSize.Min height, so both
          // cards in a pair grow to the taller one's height, and heightIn keeps each card at least
          // miniDp(240) tall even when it is empty.
          Column(Modifier.weight(1f).fillMaxHeight().heightIn(min = miniDp(240)).clip(RoundedCornerShape(miniDp(24))).background(colors.surface).border(0.5.dp, colors.outlineVariant, RoundedCornerShape(miniDp(24))).padding(horizontal = miniDp(14), vertical = miniDp(16)).testTag("quad-${quad.key}")) {
            Row(Modifier.fillMaxWidth().padding(bottom = miniDp(10)), verticalAlignment = Alignment.CenterVertically) {
              Box(Modifier.size(miniDp(12)).clip(RoundedCornerShape(999.dp)).background(color))
              Text(quad.title, Modifier.padding(start = miniDp(8)), color = colors.onSurface, fontSize = miniSp(23), fontWeight = FontWeight.ExtraBold, maxLines = 1)
              Text(items.size.toString(), Modifier.padding(start = miniDp(8)).weight(1f), color = colors.onSurfaceVariant, fontSize = miniSp(20), fontWeight = FontWeight.Bold)
              // maxOf keeps the add target at least 32dp square when miniDp(44) comes out smaller;
              // a tap passes quad.key to onAdd, so callers receive the key string and not the enum
              // value.
              Box(Modifier.size(maxOf(miniDp(44), 32.dp)).clip(RoundedCornerShape(miniDp(12))).background(colors.surfaceVariant).clickable { onAdd(quad.key) }.semantics { contentDescription = "添加${quad.title}待办" }, contentAlignment = Alignment.Center) { Text("+", color = color, fontSize = miniSp(30), fontWeight = FontWeight.Bold) }
            }
            Divider(thickness = 0.5.dp, color = colors.outlineVariant)
            // The placeholder Box takes weight 1f, so "暂无待办" is centred in whatever height the
            // card has left.
            if (items.isEmpty()) Box(Modifier.fillMaxWidth().weight(1f).padding(vertical = miniDp(24)), contentAlignment = Alignment.Center) { Text("暂无待办", color = colors.onSurfaceVariant, fontSize = miniSp(22)) }
            else Column(Modifier.padding(top = miniDp(8)), verticalArrangement = Arrangement.spacedBy(miniDp(4))) {
              items.forEach { row ->
                val done = !MobileWorkspaceRules.open(row.todo)
                val time = MobileWorkspaceRules.time(row.todo)
                Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(miniDp(12))).clickable { onOpen(row) }.padding(horizontal = miniDp(4), vertical = miniDp(8)), verticalAlignment = Alignment.Top) {
                  Box(Modifier.size(32.dp).clickable(enabled = row.todo.id !in busy) { onToggle(row) }.semantics { contentDescription = "完成 ${row.todo.title}" }, contentAlignment = Alignment.TopCenter) {
                    Box(Modifier.padding(top = miniDp(4)).size(miniDp(28)).clip(RoundedCornerShape(miniDp(8))).background(if (done) color else Color.Transparent).border(1.5.dp, color, RoundedCornerShape(miniDp(8))), contentAlignment = Alignment.Center) {
                      if (done) Text("✓", color = Color.White, fontSize = miniSp(18), fontWeight = FontWeight.Bold)
                    }
                  }
                  Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(miniDp(2))) {
                    Text(row.todo.title, color = if (done) colors.onSurfaceVariant else colors.onSurface, fontSize = miniSp(23), fontWeight = FontWeight.SemiBold, textDecoration = if (done) TextDecoration.LineThrough else null, lineHeight = miniSp(32), maxLines = 2)
                    // A blank time string drops the second line, so the row then holds only the
                    // title.
                    if (time.isNotBlank()) Text(time, color = colors.onSurfaceVariant, fontSize = miniSp(19))
                  }
                }
              }
            }
          }
        }
      }
    }
  }
}

/**
 * Bottom sheet for adding several tasks at once from free text, sending them to a chosen target
 * with a chosen priority.
 */
@Composable
fun MobileBatchDialog(
  defaultTarget: String,
  saving: Boolean,
  error: String?,
  onDismiss: () -> Unit,
  viewingOtherDay: Boolean = false,
  onSubmit: (text: String, target: String, priority: String) -> Unit,
) {
  // These states are remembered without keys, so a new defaultTarget after the first composition
  // does not reset the target the user already picked.
  var text by remember { mutableStateOf("") }
  var target by remember { mutableStateOf(defaultTarget) }
  // A chip shows as selected only if its key in MobileTaskExtras.priorityOptions equals "none", so
  // the initial highlight depends on that list.
  var priority by remember { mutableStateOf("none") }
  // count is the number of entries MobileTaskExtras.lines returns for the current text, recomputed
  // on every keystroke; it sets the button label, so 2 entries show "添加2条", and at 0 the submit
  // button is disabled.
  val count = MobileTaskExtras.lines(text).size
  val colors = MaterialTheme.colorScheme
  // While saving is true, back presses and outside taps do nothing, so the sheet stays open until
  // the caller turns saving off or dismisses it.
  Dialog(
    onDismissRequest = { if (!saving) onDismiss() },
    properties = DialogProperties(dismissOnClickOutside = !saving, usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
  ) {
    // With usePlatformDefaultWidth and decorFitsSystemWindows both false, this scrim covers the
    // whole window, and imePadding pushes the bottom-aligned sheet above the keyboard.
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.42f)).imePadding(), contentAlignment = Alignment.BottomCenter) {
      Column(
        Modifier.fillMaxWidth()
          .clip(RoundedCornerShape(topStart = miniDp(36), topEnd = miniDp(36)))
          .background(colors.surface.copy(alpha = 1f))
          .navigationBarsPadding()
          .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
      ) {
        // The handle bar is only drawn; it has no drag behaviour.
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { Box(Modifier.size(width = 36.dp, height = 4.dp).clip(RoundedCornerShape(2.dp)).background(colors.onSurface.copy(alpha = 0.16f))) }
        Text("批量快速录入", color = colors.onSurface, fontSize = miniSp(32), fontWeight = FontWeight.ExtraBold)
        BasicTextField(
          value = text,
          onValueChange = { text = it },
          modifier = Modifier.fillMaxWidth().heightIn(min = 104.dp).clip(RoundedCornerShape(14.dp)).background(colors.onSurface.copy(alpha = 0.05f)).padding(12.dp),
          enabled = !saving,
          textStyle = TextStyle(color = colors.onSurface, fontSize = miniSp(27), lineHeight = miniSp(40)),
          decorationBox = { inner ->
            Box(contentAlignment = Alignment.TopStart) {
              // The hint appears only while the text is empty, and it sits under inner() in the
              // same Box so the cursor draws over it.
              if (text.isEmpty()) Text(
                "打开免费电话\n跟进耗材清单\n",
                color = colors.onSurfaceVariant.copy(alpha = 0.58f),
                fontSize = miniSp(27),
                lineHeight = miniSp(40)
              )
              inner()
            }
          },
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
          Text("放到", Modifier.width(50.dp), color = colors.onSurfaceVariant, fontSize = miniSp(24))
          Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            // The "today" key stays the same when another day is being viewed, and only its label
            // changes, so what date "today" stands for is decided by whoever handles onSubmit.
            listOf("today" to (if (viewingOtherDay) "当前日期" else "今天"), "tomorrow" to "明天", "inbox" to "收集箱").forEach { (key, label) ->
              FilterChipLite(label = label, selected = target == key, enabled = !saving) { target = key }
            }
          }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
          Text("优先级", Modifier.width(50.dp), color = colors.onSurfaceVariant, fontSize = miniSp(24))
          Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            MobileTaskExtras.priorityOptions.forEach { (key, label) ->
              FilterChipLite(label = label, selected = priority == key, enabled = !saving) { priority = key }
            }
          }
        }
        // A null error hides this line, and a non-null error is shown exactly as passed in.
        error?.let { Text(it, color = colors.error, fontSize = miniSp(23)) }
        Row(Modifier.fillMaxWidth().padding(top = 2.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
          OutlinedButton(
            onClick = onDismiss,
            enabled = !saving,
            modifier = Modifier.weight(1f).height(42.dp),
            shape = RoundedCornerShape(999.dp),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp),
          ) { Text("取消") }
          // The raw text is sent rather than the parsed lines, and submitting neither clears the
          // field nor closes the sheet; the caller decides both through saving, error and
          // onDismiss.
          Button(
            onClick = { onSubmit(text, target, priority) },
            enabled = !saving && count > 0,
            modifier = Modifier.weight(1.25f).height(42.dp),
            shape = RoundedCornerShape(999.dp),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp),
          ) { Text(if (saving) "添加中…" else "添加$count" + "条") }
        }
      }
    }
  }
}

/**
 * Pill-shaped Text that acts as a chip: selected chips use the primary background with white bold
 * text, and a disabled chip ignores taps but looks the same.
 */
@Composable
private fun FilterChipLite(label: String, selected: Boolean, enabled: Boolean, onClick: () -> Unit) {
  val colors = MaterialTheme.colorScheme
  Text(
    text = label,
    modifier = Modifier
      .clip(RoundedCornerShape(999.dp))
      .background(if (selected) colors.primary else colors.onSurface.copy(alpha = 0.055f))
      .clickable(enabled = enabled, onClick = onClick)
      .padding(horizontal = 11.dp, vertical = 5.dp),
    color = if (selected) Color.White else colors.onSurfaceVariant,
    fontSize = miniSp(23),
    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
    maxLines = 1,
  )
}

/** 网页版地址。 */
private const val WebImportUrl = "https://webapp.example"

/**
 * Dialog that sends the user to the web version for data export; a non-null detail replaces the
 * default body text, and the web address is always appended after it.
 */
@Composable
fun MobileWebExportDialog(moduleName: String, detail: String? = null, onDismiss: () -> Unit) {
  val context = LocalContext.current
  val colors = MaterialTheme.colorScheme
  AlertDialog(
    onDismissRequest = onDismiss,
    title = { Text("${moduleName}数据导出", fontWeight = FontWeight.ExtraBold) },
    text = {
      val body = detail ?: "完整数据导出请在网页版使用，支持按周 / 月 / 年筛选与多格式导出。"
      Text("$body\n\n网页版地址：$WebImportUrl", color = colors.onSurfaceVariant)
    },
    containerColor = colors.surface.copy(alpha = 1f),
    shape = RoundedCornerShape(24.dp),
    confirmButton = {
      Button(
        onClick = {
          runCatching {
            // runCatching catches any exception from parsing the address or starting the activity,
            // such as when no app handles the view intent, and onDismiss still runs below, so the
            // dialog closes either way.
            val uri = Uri.parse(WebImportUrl)
            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when LocalContext supplies a
            // non-Activity context.
            context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
          }
          onDismiss()
        },
        shape = RoundedCornerShape(999.dp),
      ) { Text("打开浏览器") }
    },
    dismissButton = { TextButton(onClick = onDismiss) { Text("取消", color = colors.onSurfaceVariant) } },
  )
}
