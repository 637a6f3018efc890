package com.almevio.android.ui.workspace

import android.app.TimePickerDialog
import android.content.DialogInterface
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.CheckBox
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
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
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.almevio.android.ui.me.MobileOverview
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs

/**
 * Three lock levels drive the UI: saveLocked gates the save bar, locked also covers inputLocked
 * and disables every input, and canDismiss decides whether back works. While state.ready is false,
 * the body is replaced by a spinner or a retry prompt and no save bar is shown.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MobileRecordFormContent(
  state: MobileRecordFormState,
  title: String = "编辑记录",
  onBack: () -> Unit = {},
  onContent: (String) -> Unit = {},
  onRange: (Long, Long) -> Unit = { _, _ -> },
  onTags: () -> Unit = {},
  onTodo: () -> Unit = {},
  onRating: (Int) -> Unit = {},
  onAddImage: () -> Unit = {},
  onRemoveImage: (Int) -> Unit = {},
  onPreview: (Int) -> Unit = {},
  onSave: () -> Unit = {},
  onDelete: (() -> Unit)? = null,
  onRetry: () -> Unit = {},
  // 间隙的结束时间，null 表示没有间隙
  gapEnd: Long? = null,
  onSaveAndNext: (() -> Unit)? = null,
  // 由调用方塞进正文下方的内容
  suggestions: @Composable ColumnScope.() -> Unit = {}
) {
  val colors = MaterialTheme.colorScheme
  // inputLocked is left out on purpose, so the save bar can stay usable while the fields
  // themselves are read-only.
  val saveLocked = state.loading || state.saving || state.uploading || !state.ready
  // Same conditions as saveLocked plus inputLocked; every editable control below receives !locked.
  val locked = state.loading || state.saving || state.uploading || !state.ready ||
    state.inputLocked
  // Back stays enabled during saving or uploading only when allowCloseWhileSaving is set;
  // otherwise either flag blocks it.
  val canDismiss = state.allowCloseWhileSaving || !(state.saving || state.uploading)

  // contentWindowInsets is zeroed and imePadding is applied to the whole scaffold, so the keyboard
  // pushes the bottom save bar up instead of covering it.
  Scaffold(
    modifier = Modifier
      .fillMaxSize()
      .imePadding(),
    contentWindowInsets = WindowInsets(0),
    containerColor = colors.background.copy(alpha = 1f),
    topBar = {
      MiniPageBar(title = title, onBack = onBack, backEnabled = canDismiss)
    },
    bottomBar = {
      if (state.ready) {
        // The save bar exists only once the record is ready, so no save can be triggered before
        // loading finishes.
        Surface(color = colors.surface.copy(alpha = 1f)) {
          saveBar(
            saveLocked = saveLocked,
            state = state,
            onSaveAndNext = onSaveAndNext,
            gapEnd = gapEnd,
            onSave = onSave
          )
        }
      }
    }
  ) { padding ->
    if (!state.ready) {
      // Not-ready view: loading shows a spinner, and anything else counts as a failed load with a
      // retry button wired to onRetry.
      Column(
        modifier = Modifier
          .fillMaxSize()
          .padding(padding)
          .padding(miniDp(36)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
      ) {
        if (state.loading) {
          CircularProgressIndicator()
          Spacer(Modifier.height(16.dp))
          Text("正在读取记录…")
        } else {
          // A null error still gets a generic message, so the retry branch is never blank.
          Text(state.error ?: "记录没加载出来，请重试。", color = colors.onSurfaceVariant)
          TextButton(onClick = onRetry) { Text("重试") }
        }
      }
    } else {
      // The scroll sits inside the scaffold padding, and the extra bottom padding keeps the last
      // control clear of the bottom bar when scrolled to the end.
      Column(
        modifier = Modifier
          .fillMaxSize()
          .padding(padding)
          .verticalScroll(rememberScrollState())
          .padding(horizontal = miniDp(36))
          .padding(top = miniDp(20), bottom = miniDp(60))
      ) {
        // The error slot doubles as a notice channel: only this exact string is drawn as a
        // primary-coloured pill, and every other message is drawn as red error text.
        state.error?.let { message ->
          if (message == "已恢复本机草稿") {
            Surface(
              shape = RoundedCornerShape(999.dp),
              color = colors.primary.copy(alpha = 0.08f)
            ) {
              Text(
                message,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp),
                color = colors.primary,
                fontSize = miniSp(24),
                fontWeight = FontWeight.SemiBold
              )
            }
          } else {
            Text(message, color = colors.error, fontSize = miniSp(25))
          }
          Spacer(Modifier.height(12.dp))
        }
        // Text edits go straight out through onContent; the field shows whatever state.content
        // currently holds.
        MiniRecordText(
          content = state.content,
          onContent = onContent,
          enabled = !locked
        )
        // Caller-supplied content is placed between the text field and the time range, inside the
        // same scrolling column.
        suggestions()
        Spacer(Modifier.height(8.dp))
        // The range editor is hidden unless both ends are known; a record with only one end shows
        // no time controls.
        if (state.from != null && state.to != null) {
          MiniRecordRange(
            from = state.from,
            to = state.to,
            enabled = !locked,
            onRange = onRange,
            gapEnd = gapEnd
          )
        }
        MiniSectionLabel("标签", compact = true)
        FlowRow(
          horizontalArrangement = Arrangement.spacedBy(miniDp(16)),
          verticalArrangement = Arrangement.spacedBy(miniDp(12))
        ) {
          // Every tag chip calls the same onTags, so tapping any tag opens one shared tag picker
          // rather than acting on that tag.
          state.tags.forEach { tag ->
            Surface(
              onClick = onTags,
              enabled = !locked,
              shape = RoundedCornerShape(miniDp(30)),
              color = colors.primary
            ) {
              tagChip(tag)
            }
          }
          // The add chip is always rendered after the tags, including when the list is empty, so
          // there is always a way into the tag picker.
          Surface(
            onClick = onTags,
            enabled = !locked,
            shape = RoundedCornerShape(miniDp(26)),
            color = colors.primary.copy(alpha = 0.09f)
          ) {
            addTagLabel(state, colors)
          }
        }
        MiniSectionLabel("关联待办", compact = true)
        // A blank linked title, including whitespace only, is shown as "不关联".
        MiniCell(
          title = state.linkedTitle.takeIf { it.isNotBlank() } ?: "不关联",
          value = "选择",
          icon = Icons.Outlined.CheckBox,
          enabled = !locked,
          onClick = onTodo
        )
        MiniSectionLabel("感觉怎么样", compact = true)
        // showLabel is on here, so the current score or "不打分" is printed beside the stars.
        MiniRecordStars(rating = state.rating, enabled = !locked, onRating = onRating, showLabel = true)
        Spacer(Modifier.height(10.dp))
        // compact switches the image tiles to a fixed 60dp size.
        MiniRecordImages(
          images = state.images,
          enabled = !locked,
          onAdd = onAddImage,
          onRemove = onRemoveImage,
          onPreview = onPreview,
          compact = true
        )
        // The delete button appears only when the caller passes onDelete, so create flows can
        // leave it out.
        onDelete?.let {
          TextButton(
            onClick = it,
            enabled = !locked,
            modifier = Modifier
              .fillMaxWidth()
              .padding(top = miniDp(24))
          ) {
            deleteLabel(colors)
          }
        }
      }
    }
  }
}

/**
 * A borderless multi-line field that caps input at 1,000 characters and draws its own placeholder.
 * The test tag and content description make it findable in tests and by accessibility services.
 */
@Composable
fun MiniRecordText(
  content: String,
  onContent: (String) -> Unit,
  enabled: Boolean,
  placeholder: String = "做了什么"
) {
  val colors = MaterialTheme.colorScheme
  val modifier = Modifier
    .fillMaxWidth()
    .heightIn(min = miniDp(66))
    .testTag("record-content")
    .semantics { contentDescription = "做了什么" }
  // onValueChange forwards it.take(1_000), so pasting 1,200 characters passes only the first 1,000
  // to onContent. maxLines = 6 limits the visible height, not the text length.
  BasicTextField(
    value = content,
    onValueChange = { onContent(it.take(1_000)) },
    modifier = modifier,
    enabled = enabled,
    textStyle = TextStyle(
      color = colors.onSurface,
      fontSize = miniSp(36),
      fontWeight = FontWeight.SemiBold,
      lineHeight = miniSp(56)
    ),
    maxLines = 6,
    minLines = 1,
    cursorBrush = SolidColor(colors.primary),
    decorationBox = { inner ->
      Box(contentAlignment = Alignment.TopStart) {
        // The placeholder is shown only while content is empty and is drawn before inner(), so the
        // cursor sits on top of it.
        if (content.isEmpty()) {
          Text(
            placeholder,
            color = colors.onSurfaceVariant.copy(alpha = 0.6f),
            fontSize = miniSp(36),
            lineHeight = miniSp(56)
          )
        }
        inner()
      }
    }
  )
}

/**
 * Edits one record's time span relative to the calendar day of from. Every change is funnelled
 * through changeRange, which rebuilds both timestamps from a day plus two HH:mm clocks. Failures
 * are kept in local error state and shown in place of the duration line.
 */
@Composable
fun MiniRecordRange(
  from: Long,
  to: Long,
  enabled: Boolean,
  onRange: (Long, Long) -> Unit,
  gapEnd: Long? = null
) {
  // The day always comes from from, so the end clock is formatted against the start day as well; a
  // span ending after midnight is detected further down by comparing to's own day.
  val day = MobileOverview.day(from)
  val context = LocalContext.current
  val manager = LocalFocusManager.current
  val colors = MaterialTheme.colorScheme
  // Above a 1.3 font scale, the icon and "时间" label move to their own row so the clock buttons
  // have room.
  val narrow = LocalDensity.current.fontScale > 1.3f
  // error survives recomposition and is cleared only by a successful range change or a gap-option
  // pick.
  var error by remember { mutableStateOf<String?>(null) }
  var pickingRecordDay by remember { mutableStateOf(false) }

  // 按日期和起止钟点重算区间；算不出来时把原因放进 error
  fun changeRange(
    recordDay: String = day,
    fromClock: String = MobileRecordTimeRules.clock(from, day),
    toClock: String = MobileRecordTimeRules.clock(to, day, true)
  ) {
    // Parameters left out default to the current values, so changing only the date keeps both
    // clocks, and changing one clock keeps the date and the other clock. An exception from range
    // becomes the shown error, and onRange is not called.
    runCatching { MobileRecordTimeRules.range(recordDay, fromClock, toClock, true) }
      .onSuccess { (start, end) ->
        error = null
        onRange(start, end)
      }
      .onFailure { error = it.message }
  }

  // 弹出系统时间选择；选结束时间时多一个 "24:00" 按钮
  fun pickTime(end: Boolean) {
    // Focus is cleared first so the text field gives up the keyboard before the dialog opens.
    manager.clearFocus()
    val calendar = Calendar.getInstance()
    // The picker opens on the hour and minute of the end or start being edited, in the device's
    // default time zone.
    calendar.timeInMillis = if (end) to else from
    // The final true selects 24-hour mode; the result is formatted with Locale.US and zero
    // padding, so 9:05 becomes "09:05" with ASCII digits.
    val dialog = TimePickerDialog(
      context,
      { _, hour, minute ->
        val clock = String.format(Locale.US, "%02d:%02d", hour, minute)
        if (end) changeRange(toClock = clock) else changeRange(fromClock = clock)
      },
      calendar.get(Calendar.HOUR_OF_DAY),
      calendar.get(Calendar.MINUTE),
      true
    )
    // The picker can only reach 23:59, so the end picker gets a neutral "24:00" button that sends
    // that clock string directly.
    if (end) {
      dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "24:00") { _, _ -> changeRange(toClock = "24:00") }
    }
    dialog.show()
  }

  // A picked date rebuilds the range with the current clocks; dismissing only closes the dialog.
  if (pickingRecordDay) {
    TimarkinDatePickerDialog(
      selectedDay = day,
      onDismiss = { pickingRecordDay = false },
      onConfirm = { date ->
        pickingRecordDay = false
        changeRange(recordDay = date)
      }
    )
  }
  Divider(thickness = 0.5.dp, color = colors.outlineVariant)
  MiniCell(
    title = "日期",
    value = day,
    icon = Icons.Outlined.CalendarMonth,
    enabled = enabled,
    onClick = {
      manager.clearFocus()
      pickingRecordDay = true
    }
  )
  // 时间：图标 + 可点段（fontSize 32）。
  if (narrow) {
    Row(
      modifier = Modifier.padding(top = miniDp(18)),
      verticalAlignment = Alignment.CenterVertically
    ) {
      Icon(Icons.Outlined.Schedule, null, Modifier.padding(end = miniDp(18)).size(miniDp(34)), colors.onSurfaceVariant)
      Text("时间", fontSize = miniSp(29))
    }
  }

  // The row height is the larger of 44dp and miniDp(96), so its touch height never drops below
  // 44dp.
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .heightIn(min = maxOf(44.dp, miniDp(96))),
    verticalAlignment = Alignment.CenterVertically
  ) {
    if (!narrow) {
      Icon(Icons.Outlined.Schedule, null, Modifier.padding(end = miniDp(18)).size(miniDp(34)), colors.onSurfaceVariant)
      Text("时间", modifier = Modifier.padding(end = miniDp(18)), fontSize = miniSp(29))
    }
    TextButton(
      onClick = { pickTime(false) },
      enabled = enabled,
      contentPadding = PaddingValues(horizontal = 2.dp)
    ) {
      Text(
        MobileRecordTimeRules.clock(from, day), fontSize = miniSp(32),
        fontWeight = FontWeight.SemiBold
      )
    }
    Text("–", color = colors.onSurfaceVariant)
    TextButton(
      onClick = { pickTime(true) },
      enabled = enabled,
      contentPadding = PaddingValues(horizontal = 2.dp)
    ) {
      Text(
        MobileRecordTimeRules.clock(to, day, true), fontSize = miniSp(32),
        fontWeight = FontWeight.SemiBold
      )
    }
    Spacer(Modifier.weight(1f))
    // Sets the end clock to the current time, on the record's day, at minute precision: at
    // 14:37:52 the clock sent is "14:37". The start and the day do not change.
    Surface(
      onClick = {
        manager.clearFocus()
        val now = SimpleDateFormat("HH:mm", Locale.US).format(Date())
        changeRange(toClock = now)
      },
      enabled = enabled,
      shape = RoundedCornerShape(miniDp(20)),
      color = colors.primary.copy(alpha = 0.09f)
    ) {
      Text(
        "到现在",
        color = colors.primary,
        fontSize = miniSp(24),
        softWrap = false,
        maxLines = 1,
        modifier = Modifier.padding(horizontal = miniDp(16), vertical = miniDp(8))
      )
    }
  }
  Divider(thickness = 0.5.dp, color = colors.outlineVariant)

  // 间隙快捷选项：点中后只改 to（from 不动）。
  MiniGapQuickSliceRow(
    from = from,
    to = to,
    gapEnd = gapEnd,
    enabled = enabled,
    onPickEnd = { nextTo ->
      manager.clearFocus()
      error = null
      onRange(from, nextTo)
    }
  )

  // A range error replaces the duration line. Otherwise the span is passed to miniDuration in
  // minutes, so 90 minutes gives 90.0. "到第二天" is added when to falls on a different day than from.
  error?.let {
    Text(
      it,
      color = colors.error,
      fontSize = miniSp(24),
      modifier = Modifier.padding(start = miniDp(54), top = miniDp(14))
    )
  } ?: Text(
    "共 ${miniDuration((to - from) / 60_000.0)}${if (MobileOverview.day(to) != day) "（到第二天）" else ""}",
    color = colors.onSurfaceVariant,
    fontSize = miniSp(24),
    modifier = Modifier.padding(start = miniDp(54), top = miniDp(14))
  )
}

// 间隙快捷选项：FlowRow 换行排列，当前止点命中的选项高亮；没有选项时整行不渲染。
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MiniGapQuickSliceRow(
  from: Long,
  to: Long,
  gapEnd: Long?,
  enabled: Boolean,
  onPickEnd: (Long) -> Unit
) {
  // Options are recomputed only when from or gapEnd changes; to is not a key because highlighting
  // is worked out again on every composition.
  val options = remember(from, gapEnd) { MobileGapSliceRules.quickOptions(from, gapEnd) }
  // With nothing to offer, the function returns before laying out anything.
  if (options.isEmpty()) return
  val colors = MaterialTheme.colorScheme
  FlowRow(
    modifier = Modifier
      .fillMaxWidth()
      .padding(top = 8.dp),
    horizontalArrangement = Arrangement.spacedBy(6.dp),
    verticalArrangement = Arrangement.spacedBy(6.dp)
  ) {
    // An option counts as selected when to is strictly less than one minute from its target, so 30
    // seconds off is selected and exactly 60 seconds is not.
    options.forEach { option ->
      // 命中：当前 to 已经是这个选项的目标止点（1 分钟容差）
      val selected = abs(to - option.targetEnd) < 60_000
      Surface(
        onClick = { onPickEnd(option.targetEnd) },
        enabled = enabled,
        shape = RoundedCornerShape(999.dp),
        color = if (selected) colors.primary else colors.primary.copy(alpha = 0.09f)
      ) {
        Text(
          option.label,
          modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
          color = if (selected) Color.White else colors.primary,
          fontSize = miniSp(23),
          fontWeight = FontWeight.SemiBold
        )
      }
    }
  }
}

/**
 * Five star buttons where tapping the current score clears it. With rating 3, tapping star 3 sends
 * 0, while tapping star 4 sends 4. Stars up to rating are filled.
 */
@Composable
fun MiniRecordStars(rating: Int, enabled: Boolean, onRating: (Int) -> Unit, showLabel: Boolean = false) {
  val colors = MaterialTheme.colorScheme
  Row(verticalAlignment = Alignment.CenterVertically) {
    (1..5).forEach { star ->
      val filled = star <= rating
      // Each button has a 40×44dp minimum, and weight without fill lets the stars share width in a
      // tight row without being stretched.
      IconButton(
        onClick = { onRating(if (rating == star) 0 else star) },
        modifier = Modifier
          .sizeIn(minWidth = 40.dp, minHeight = 44.dp)
          .weight(1f, fill = false),
        enabled = enabled
      ) {
        Icon(
          if (filled) Icons.Filled.Star else Icons.Outlined.StarOutline,
          contentDescription = "$star 星",
          modifier = Modifier.size(miniDp(52)),
          tint = if (filled) Color(0xFFE8A33A) else colors.outlineVariant
        )
      }
    }
    // Zero or a negative rating shows "不打分" instead of a star count.
    if (showLabel) {
      Text(
        if (rating > 0) "$rating 星" else "不打分",
        modifier = Modifier.padding(start = miniDp(8)), color = colors.onSurfaceVariant, fontSize = miniSp(25)
      )
    }
  }
}

/**
 * Lays out image thumbnails and an add tile in a wrapping row. Each thumbnail opens a preview on
 * tap and has a remove button; both report the image's position in the list.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MiniRecordImages(
  images: List<String>,
  enabled: Boolean,
  onAdd: () -> Unit,
  onRemove: (Int) -> Unit,
  onPreview: (Int) -> Unit,
  compact: Boolean = false
) {
  val colors = MaterialTheme.colorScheme
  // Compact tiles use a fixed 60dp, while the default size goes through miniDp.
  val tile = if (compact) 60.dp else miniDp(150)
  FlowRow(
    horizontalArrangement = Arrangement.spacedBy(miniDp(16)),
    verticalArrangement = Arrangement.spacedBy(miniDp(16))
  ) {
    // Values that start with "http" load as given, and any other value is appended to a fixed base
    // URL before loading.
    images.forEachIndexed { index, image ->
      val model = if (image.startsWith("http")) image else "${com.almevio.android.network.RetrofitClient.baseUrl.substringBefore("/api")}$image"
      Box(
        modifier = Modifier
          .size(tile)
          .clip(RoundedCornerShape(miniDp(16)))
          .background(colors.surfaceVariant)
      ) {
        // The image fills and crops to the tile, and a tap on it previews that index; the remove
        // button drawn after it sits on top in the corner.
        AsyncImage(
          model = model,
          contentDescription = "记录图片 ${index + 1}",
          modifier = Modifier
            .fillMaxSize()
            .clickable { onPreview(index) },
          contentScale = ContentScale.Crop
        )
        // The remove target is 40dp while the visible icon is 20dp, which keeps it easy to hit on
        // a small tile.
        IconButton(
          onClick = { onRemove(index) },
          modifier = Modifier
            .size(40.dp)
            .align(Alignment.TopEnd),
          enabled = enabled
        ) {
          Icon(
            Icons.Outlined.Close,
            contentDescription = "移除图片 ${index + 1}",
            modifier = Modifier
              .background(Color.Black.copy(alpha = 0.5f), RoundedCornerShape(10.dp))
              .size(20.dp),
            tint = Color.White
          )
        }
      }
    }
    // The add tile is shown only while there are fewer than 9 images and disappears at the ninth.
    if (images.size < 9) {
      Surface(
        onClick = onAdd,
        modifier = Modifier.size(tile),
        enabled = enabled,
        shape = RoundedCornerShape(miniDp(16)),
        color = colors.surface,
        border = BorderStroke(1.dp, colors.outlineVariant)
      ) {
        addImageLabel()
      }
    }
  }
}
