/*
 * Renders the imprint input area as one Compose column whose sections appear or hide based on
 * MobileImprintState: a draft image strip, an upload notice, prompt chips, an error line with
 * retry, and a notice when the target day is not today. Every user action goes out through the
 * constructor callbacks. The only state written here is the shared gallery list and index, which a
 * thumbnail preview sets. Two separate gates control interaction: blocked disables retry,
 * returning to today, photo, voice and send, while state.busy disables the prompt chips and the
 * photo button. The final row is laid out according to large.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.runtime.remember
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import coil.compose.AsyncImage
import com.almevio.android.data.model.DailyReview
import com.almevio.android.data.model.DayTheme
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 印记输入区：草稿图片缩略条、上传状态、提示语、错误与重试、写入日期提示，
 * 以及语音 / 照片 / 输入框 / 发送一行（大屏时输入框单独占一行）。
 */
internal class MobileImprintBodyContent(
    private val state: MobileImprintState,
    private val blocked: Boolean,
    private val imageOrigin: String,
    private val onRemoveImage: (Int) -> Unit,
    private val today: String,
    private val large: Boolean,
    private val gallery: MutableState<List<String>>,
    private val galleryIndex: MutableIntState,
    private val colors: ColorScheme,
    private val onDraft: (String) -> Unit,
    private val onRetry: () -> Unit,
    private val onDay: (String) -> Unit,
    private val focusManager: FocusManager,
    private val onImages: () -> Unit,
    private val listening: Boolean,
    private val onVoice: () -> Unit,
    private val onSend: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
                    // 草稿图片缩略条：预览（打开图库）+ 移除 → onRemoveImage
                    if (state.draftImages.isNotEmpty()) {
                        // Preview copies the current draftImages into gallery before setting the
                        // index, so the index always points into that same list; tapping the third
                        // thumbnail sets gallery to the draft list and index to 2. Removal passes
                        // the tapped index straight to onRemoveImage.
                        MobileImprintImageStrip(
                            images = state.draftImages,
                            busy = blocked,
                            origin = imageOrigin,
                            onPreview = { index ->
                                gallery.value = state.draftImages
                                galleryIndex.intValue = index
                            },
                            onRemove = onRemoveImage)
                    }
                    // This row only informs the user. The send gate computed below reads loaded,
                    // blocked and the draft contents, not uploading.
                    if (state.uploading) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(14.dp),
                                color = colors.primary,
                                strokeWidth = 2.dp)
                            Text(
                                text = "图片上传中，完成后即可写进印记",
                                color = colors.onSurfaceVariant,
                                fontSize = 12.sp)
                        }
                    }
                    // Chips appear only once the draft has at least one character. Each tap
                    // appends the prompt to the end of the current draft with no separator, so
                    // draft "A" plus prompt "B" passes "AB" to onDraft. The chips are gated only
                    // by state.busy, not by blocked.
                    if (state.draft.isNotEmpty()) {
                        Row(
                            modifier = Modifier.horizontalScroll(rememberScrollState()),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top) {
                            // Horizontal scrolling keeps any number of prompts on a single line,
                            // and maxLines = 1 stops a chip from wrapping.
                            MobileImprintRules.prompts.forEach { prompt ->
                                Surface(
                                    onClick = { onDraft(state.draft + prompt) },
                                    enabled = !state.busy,
                                    shape = RoundedCornerShape(10.dp),
                                    color = Color(0xFFFFF0E0),
                                ) {
                                    Text(
                                        text = prompt,
                                        color = Color(0xFFB4530A),
                                        fontSize = 11.sp,
                                        fontWeight = FontWeight.Bold,
                                        maxLines = 1,
                                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp))
                                }
                            }
                        }
                    }
                    // An error is shown only after state.loaded is true. Before loading finishes,
                    // a non-null error is dropped to null and the row stays hidden.
                    val errorMsg = state.error?.takeIf { state.loaded }
                    if (errorMsg != null) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start) {
                            // Weight 1f gives the message whatever width is left, so the retry
                            // button always keeps its space. Longer messages are cut off after two
                            // lines.
                            Text(
                                text = errorMsg,
                                modifier = Modifier.weight(1f),
                                color = colors.error,
                                fontSize = 12.sp,
                                maxLines = 2)
                            TextButton(
                                onClick = onRetry,
                                enabled = !blocked,
                                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)) {
                                Text(text = "重试")
                            }
                        }
                    }
                    // This is a plain string comparison, so any difference from today shows the
                    // row, including a difference in format alone.
                    if (state.day != today) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 4.dp, vertical = 0.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start) {
                            Text(
                                text = "写入 ${state.day}",
                                modifier = Modifier.weight(1f),
                                color = colors.primary,
                                fontSize = 11.sp)
                            // While blocked, only the target-day label stays visible and the user
                            // has no way to switch back to today.
                            if (!blocked) {
                                Text(
                                    text = "回到今天",
                                    modifier = Modifier.clickable(
                                        onClick = { onDay(today) }),
                                    color = colors.primary,
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                    // Sending needs the state loaded, not blocked, and either non-blank text or at
                    // least one image. A draft of "   " with one image can send, but "   " with no
                    // images cannot. The chips above still show for that whitespace-only draft,
                    // because they test isNotEmpty.
                    val canSend = state.loaded && !blocked &&
                        (state.draft.isNotBlank() || state.draftImages.isNotEmpty())
                    // Each button clears focus before calling its callback, so the text field
                    // gives up focus before the picker, voice or send action runs.
                    val photoBtn = @Composable {
                        IconButton(
                            onClick = {
                                focusManager.clearFocus()
                                onImages()
                            },
                            enabled = !state.busy && !blocked) {
                            Text(text = "📷", color = colors.onSurfaceVariant, fontSize = 16.sp)
                        }
                    }
                    // Voice is gated only by blocked, not by busy, so listening can still be
                    // stopped while the state is busy. The icon and its colour switch together on
                    // listening.
                    val voiceBtn = @Composable {
                        IconButton(
                            onClick = {
                                focusManager.clearFocus()
                                onVoice()
                            },
                            enabled = !blocked) {
                            Text(
                                text = if (listening) "⏹" else "📞",
                                color = if (listening) colors.error else colors.onSurfaceVariant,
                                fontSize = 16.sp)
                        }
                    }
                    // The background, the arrow colour and enabled all come from the same canSend
                    // value, so how the button looks always matches whether it can be pressed.
                    val sendBtn = @Composable {
                        IconButton(
                            onClick = {
                                focusManager.clearFocus()
                                onSend()
                            },
                            modifier = Modifier
                                .size(48.dp)
                                .clip(RoundedCornerShape(16.dp))
                                .background(if (canSend) colors.primary
                                else colors.surfaceVariant.copy(alpha = 0.6f)),
                            enabled = canSend,
                        ) {
                            Text(
                                text = "↑",
                                color = if (canSend) colors.onPrimary
                                else colors.onSurfaceVariant,
                                fontSize = 22.sp,
                                fontWeight = FontWeight.ExtraBold,
                            )
                        }
                    }
                    // The caller supplies the modifier, so the same field can fill the full width
                    // or take the remaining weight in a row. The text field's own container and
                    // indicators are transparent, which leaves the Surface's rounded border and
                    // fill as the only visible frame.
                    val inputBox = @Composable { modifier: Modifier ->
                        Surface(
                            modifier = modifier
                                .border(
                                    1.dp,
                                    colors.outline.copy(alpha = 0.25f),
                                    RoundedCornerShape(18.dp)),
                            shape = RoundedCornerShape(18.dp),
                            color = Color(0xFFFFFCF8)) {
                            // The field is disabled until the state is loaded, and the placeholder
                            // switches to the loading text during that time. Typing sends each new
                            // value straight to onDraft, so what is shown always reflects
                            // state.draft.
                            OutlinedTextField(
                                value = state.draft,
                                onValueChange = onDraft,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(104.dp),
                                enabled = state.loaded,
                                minLines = 3,
                                maxLines = 4,
                                colors = TextFieldDefaults.colors(
                                    focusedContainerColor = Color.Transparent,
                                    unfocusedContainerColor = Color.Transparent,
                                    focusedIndicatorColor = Color.Transparent,
                                    unfocusedIndicatorColor = Color.Transparent,
                                    disabledIndicatorColor = Color.Transparent,
                                ),
                                placeholder = {
                                    Text(
                                        text = if (state.loaded) "写下想留住的一刻"
                                        else "加载今天的印记…",
                                        fontSize = 14.sp)
                                })
                        }
                    }
                    // On large layouts the field takes its own full-width line, with the buttons
                    // in a row beneath it. Otherwise the buttons and the field share one row.
                    if (large) {
                        inputBox(Modifier.fillMaxWidth())
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            voiceBtn()
                            photoBtn()
                            // The weighted spacer takes up all free width, which pushes send to
                            // the far end of the row, away from voice and photo.
                            Spacer(modifier = Modifier.weight(1f))
                            sendBtn()
                        }
                    } else {
                        // Bottom alignment keeps the 48dp send button and the icon buttons level
                        // with the bottom edge of the taller input box instead of centring them.
                        Row(
                            verticalAlignment = Alignment.Bottom,
                            horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            voiceBtn()
                            photoBtn()
                            // Weight 1f lets the field take all the width not used by the three
                            // buttons, so it shrinks on narrow screens while the buttons keep
                            // their size.
                            inputBox(Modifier.weight(1f))
                            sendBtn()
                        }
                    }
        }
    }
}

/**
 * The day's hero card (modern layout): the values the card shows are derived here from the
 * state and the selected day.
 */
@Composable
internal fun MobileImprintContent33ModernBody(
    state: MobileImprintState,
    selected: Long,
    levelColor: Color,
    colors: ColorScheme,
    imageOrigin: String,
    currentLevel: Int,
    readerOpen: MutableState<Boolean>,
    onRetry: () -> Unit,
    weekdayText: String,
    today: String,
    plainWords: Int,
    levelMenu: MutableState<Boolean>,
    blocked: Boolean,
    onTheme: (String, Int) -> Unit,
    title: MutableState<String>,
    focusManager: FocusManager,
    imprintCutoff: String,
    imprintMember: MutableState<MemberRange?>,
    imprintFreeDays: Int,
    onMembership: () -> Unit,
    gallery: MutableState<List<String>>,
    galleryIndex: MutableIntState,
    richOpen: MutableState<Boolean>,
) {
    val review = state.review
    val photos = MobileImprintRules.images(review?.content.orEmpty()).mapNotNull { MobileImprintRules.imageURL(it, imageOrigin) }
    MobileImprintHeroCard(
        Brush.verticalGradient(listOf(levelColor.copy(alpha = 0.12f), colors.surface)), levelColor, state, colors,
        review != null && MobileImprintRules.hasContent(review.content), review, readerOpen, imageOrigin, onRetry,
        SimpleDateFormat("M月d日", Locale.CHINA).format(Date(selected)), weekdayText, today, plainWords, levelMenu, blocked, currentLevel,
        if (currentLevel > 0) "$currentLevel 颗星" else "无", onTheme, title, focusManager, imprintCutoff, imprintMember, imprintFreeDays, onMembership,
        MobileImprintRules.plain(review?.content.orEmpty()), photos.firstOrNull(), photos, gallery, galleryIndex, richOpen,
    )()
}

/**
 * Gathers the card's inputs so invoke takes no parameters. The MutableState and MutableIntState
 * holders (title, levelMenu, readerOpen, richOpen, gallery, galleryIndex, imprintMember) are
 * created by the caller and are both read and written here. The plain values are a snapshot for a
 * single composition.
 */
private class MobileImprintHeroCard(
    private val heroGradient: Brush,
    private val levelColor: Color,
    private val state: MobileImprintState,
    private val scheme: ColorScheme,
    private val hasEntry: Boolean,
    private val review: DailyReview?,
    private val readerOpen: MutableState<Boolean>,
    private val imageOrigin: String,
    private val onRetry: () -> Unit,
    private val writeDateLabel: String?,
    private val weekdayText: String?,
    private val today: String,
    private val plainWords: Int,
    private val levelMenu: MutableState<Boolean>,
    private val blocked: Boolean,
    private val currentLevel: Int,
    private val levelLabel: String,
    private val onTheme: (String, Int) -> Unit,
    private val title: MutableState<String>,
    private val focusManager: FocusManager,
    private val imprintCutoff: String?,
    private val imprintMember: MutableState<MemberRange?>,
    private val imprintFreeDays: Int,
    private val onMembership: () -> Unit,
    private val excerpt: String,
    private val coverUrl: String?,
    private val photos: List<String>,
    private val gallery: MutableState<List<String>>,
    private val galleryIndex: MutableIntState,
    private val richOpen: MutableState<Boolean>,
) {
    /**
     * As an operator, invoke lets a built instance be called like a composable function. Each
     * recomposition reads the holders again, so a write such as levelMenu.value = true redraws
     * this card.
     */
    @Composable
    operator fun invoke() {
        // Hero
        val glow: DrawScope.() -> Unit = remember(levelColor) {
            { drawRect(color = levelColor, size = Size(3.dp.toPx(), size.height)) }
        }
        // drawBehind comes before padding, so the glow draws a 3dp stripe at the box's left edge
        // over its full height. The glow lambda is remembered per levelColor, so the modifier gets
        // the same lambda instance until that color changes.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(heroGradient)
                .drawBehind(glow)
                .padding(start = 18.dp, top = 14.dp, end = 16.dp, bottom = 12.dp),
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Row 1: 徽章 + 日期 | 字数 + 等级标签
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives the date group all the leftover width, which keeps the word
                    // count and the level chip pinned to the right edge.
                    Row(
                        modifier = Modifier.weight(1f),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // 状态徽章
                        Surface(
                            shape = RoundedCornerShape(6.dp),
                            color = scheme.primary,
                        ) {
                            // The badge shows the today label only when state.day equals the today
                            // string exactly. Otherwise it shows the raw day string.
                            Text(
                                text = if (state.day == today) "今天" else state.day,
                                color = Color.White,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                            )
                        }
                        // Both this label and weekdayText are asserted with !!. The caller must
                        // pass non-null values whenever this card renders, or the assertion
                        // throws.
                        Text(
                            text = writeDateLabel!!,
                            color = scheme.onSurface,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        Text(
                            text = weekdayText!!,
                            color = scheme.onSurfaceVariant,
                            fontSize = 12.sp,
                        )
                    }

                    // 字数 + 等级标签（同一行）
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // The count is hidden at zero. For example, 0 shows nothing and 120 shows
                        // "120 字".
                        if (plainWords > 0) {
                            Text("$plainWords 字", color = scheme.onSurfaceVariant, fontSize = 11.sp)
                        }
                        // The chip and its DropdownMenu share this Box so the menu opens anchored
                        // at the chip's position.
                        Box(contentAlignment = Alignment.TopStart) {
                            // The chip uses levelColor tints only when currentLevel is above 0.
                            // Level 0 falls back to neutral onSurface and outlineVariant tones. A
                            // tap only sets levelMenu, and the chip does nothing while blocked.
                            Surface(
                                onClick = { levelMenu.value = true },
                                enabled = !blocked,
                                shape = RoundedCornerShape(999.dp),
                                color = if (currentLevel > 0) levelColor.copy(alpha = 0.13f) else scheme.onSurface.copy(alpha = 0.06f),
                                border = BorderStroke(0.5.dp, if (currentLevel > 0) levelColor.copy(alpha = 0.3f) else scheme.outlineVariant.copy(alpha = 0.5f)),
                                content = {
                                    Row(
                                        modifier = Modifier.padding(start = 0.dp, top = 2.dp, end = 6.dp, bottom = 2.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        // The small bar uses the same level color rule as the chip
                                        // fill, so level 0 shows a faded neutral bar.
                                        Box(Modifier.width(3.dp).height(12.dp).background(if (currentLevel > 0) levelColor else scheme.onSurfaceVariant.copy(alpha = 0.4f)))
                                        Spacer(Modifier.width(4.dp))
                                        Text(levelLabel, color = if (currentLevel > 0) levelColor else scheme.onSurfaceVariant, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                                    }
                                },
                            )
                            // The menu lists levels 0 to 3 and marks the current one with primary
                            // color, extra-bold text and a check. Picking any level, even the
                            // current one, sends the title text as it stands with that level
                            // through onTheme, so an unsaved title edit is saved too. The menu
                            // then closes.
                            DropdownMenu(
                                expanded = levelMenu.value,
                                onDismissRequest = { levelMenu.value = false },
                                modifier = Modifier.background(scheme.surface.copy(alpha = 1f)),
                                content = {
                                    listOf(0 to "无", 1 to "1 颗星", 2 to "2 颗星", 3 to "3 颗星").forEach { (level, label) ->
                                        DropdownMenuItem(
                                            text = { Text(label, color = if (level == currentLevel) scheme.primary else scheme.onSurface, fontWeight = if (level == currentLevel) FontWeight.ExtraBold else FontWeight.SemiBold) },
                                            trailingIcon = if (level == currentLevel) { { Icon(Icons.Rounded.Check, null, modifier = Modifier.size(16.dp), tint = scheme.primary) } } else null,
                                            onClick = { onTheme(title.value, level); levelMenu.value = false },
                                        )
                                    }
                                },
                            )
                        }
                    }
                }

                // Row 2: 自由标题（无标签，样式区分）+ 保存
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // The placeholder sits in the same Box under the text field and appears only
                    // while the title is empty. It uses the same 18sp size so it lines up with
                    // typed text.
                    Box(modifier = Modifier.weight(1f).padding(vertical = 2.dp)) {
                        if (title.value.isEmpty()) Text("给这一天起个名字", color = scheme.onSurfaceVariant.copy(alpha = 0.55f), fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                        // Each keystroke writes straight into the caller's title holder. Nothing
                        // is stored until the save check or a level choice calls onTheme.
                        BasicTextField(
                            value = title.value,
                            onValueChange = { input -> title.value = input },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !blocked,
                            textStyle = TextStyle(color = scheme.onSurface, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold),
                            singleLine = true,
                            cursorBrush = SolidColor(levelColor),
                        )
                    }
                    // 标题与已保存的主题不同时显示保存按钮
                    val dayTheme: DayTheme? = state.themes[state.day]
                    // The save check appears only when the title differs from the theme stored for
                    // state.day, with a missing theme counting as an empty string. For example, no
                    // stored theme and an empty title hide it, while a stored "Trip" and a title
                    // of "Trip!" show it. It goes away only after the caller updates state.themes
                    // to match.
                    if (title.value != (dayTheme?.theme ?: "")) {
                        // Clearing focus first ends editing in the title field before onTheme
                        // saves the title with the current level unchanged.
                        Surface(
                            onClick = {
                                focusManager.clearFocus()
                                onTheme(title.value, currentLevel)
                            },
                            enabled = !blocked,
                            shape = RoundedCornerShape(999.dp),
                            color = levelColor,
                        ) {
                            Icon(Icons.Rounded.Check, null, modifier = Modifier.padding(6.dp).size(14.dp), tint = Color.White)
                        }
                    }
                }

                // isDayHistoryLocked decides from the cutoff, the member holder and the day. When
                // it is true, the membership notice replaces the preview or empty prompt, and the
                // same value hides the footer further down.
                val locked = isDayHistoryLocked(imprintCutoff, imprintMember, state.day)
                if (locked) {
                    // 超出免费范围的历史日期
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                        color = scheme.primary.copy(alpha = 0.06f),
                        border = BorderStroke(0.5.dp, scheme.primary.copy(alpha = 0.22f)),
                    ) {
                        // The whole notice row is clickable and calls onMembership. The text
                        // states the imprintFreeDays count.
                        Row(
                            modifier = Modifier.clickable { onMembership() }.padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text("免费版可回看最近 $imprintFreeDays 天", color = scheme.onSurfaceVariant, fontSize = 12.sp, modifier = Modifier.weight(1f))
                            Icon(Icons.Outlined.ChevronRight, null, modifier = Modifier.size(15.dp), tint = scheme.primary)
                        }
                    }
                } else if (hasEntry) {
                    // The separator lambda is remembered per scheme. It draws one line along the
                    // top edge of the 1dp-tall box below it.
                    val separator: DrawScope.() -> Unit = remember(scheme) {
                        { drawLine(color = scheme.outlineVariant.copy(alpha = 0.4f), start = Offset.Zero, end = Offset(size.width, 0f)) }
                    }
                    Box(Modifier.fillMaxWidth().height(1.dp).drawBehind(separator))
                    // Grid groups are worked out again only when the review content changes. The
                    // code takes the second element of extractGridContainers' result, and a null
                    // review or null content gives an empty list.
                    val gridGroups: List<MobileImprintGridGroup> = remember(review?.content) {
                        review?.content?.let { MobileImprintGridRules.extractGridContainers(it).second } ?: emptyList()
                    }
                    // Tapping anywhere on the preview row opens the full reader by setting
                    // readerOpen.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { readerOpen.value = true }
                            .padding(vertical = 2.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // A blank excerpt, even one that is only spaces, shows the fixed fallback
                        // label instead. Longer text is cut to three lines with an ellipsis.
                        Text(
                            text = if (excerpt.isBlank()) "图片印记" else excerpt,
                            modifier = Modifier.weight(1f),
                            color = scheme.onSurfaceVariant,
                            fontSize = 13.5.sp,
                            lineHeight = 21.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 3,
                        )
                        // 只有封面、没有宫格时显示缩略图
                        if (coverUrl != null && gridGroups.isEmpty()) {
                            // The thumbnail appears only when there is a cover and no grid.
                            // Tapping it loads the whole photos list into the gallery at index 0,
                            // whichever photo coverUrl happens to be.
                            Box(
                                modifier = Modifier
                                    .size(58.dp)
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(scheme.onSurface.copy(alpha = 0.06f))
                                    .clickable {
                                        gallery.value = photos
                                        galleryIndex.intValue = 0
                                    },
                            ) {
                                AsyncImage(
                                    model = coverUrl,
                                    contentDescription = "印记缩略图",
                                    modifier = Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Crop,
                                )
                                // The count badge appears only for more than one photo. For
                                // example, 3 photos shows "3图" in the bottom-right corner.
                                if (photos.size > 1) {
                                    Text(
                                        text = "${photos.size}图",
                                        modifier = Modifier
                                            .align(Alignment.BottomEnd)
                                            .padding(3.dp)
                                            .clip(RoundedCornerShape(5.dp))
                                            .background(Color.Black.copy(alpha = 0.6f))
                                            .padding(horizontal = 4.dp, vertical = 1.dp),
                                        color = Color.White,
                                        fontSize = 9.sp,
                                        fontWeight = FontWeight.Bold,
                                    )
                                }
                            }
                        }
                    }
                    // Only the first grid group is drawn, even if the content holds several. A tap
                    // replaces the gallery with this group's sources and sets the tapped cell's
                    // index, so gallery positions match the grid order.
                    if (gridGroups.isNotEmpty()) {
                        val group = gridGroups.first()
                        val sources = group.items.map { it.src }
                        MobileImprintGridMatrixView(
                            sources,
                            group.cols,
                            imageOrigin,
                            Modifier.padding(top = 6.dp),
                        ) { index ->
                            gallery.value = sources
                            galleryIndex.intValue = index
                        }
                    }
                } else {
                    // With an error, the message shows in the error color and a tap calls onRetry.
                    // Without one, a muted prompt shows and the clickable is turned off.
                    Text(
                        text = state.error ?: "写一句也好，日子会慢慢连起来",
                        modifier = Modifier
                            .padding(vertical = 4.dp)
                            .clickable(enabled = state.error != null) { onRetry() },
                        color = if (state.error != null) scheme.error else scheme.onSurfaceVariant.copy(alpha = 0.78f),
                        fontSize = 13.sp,
                    )
                }

                // The divider and footer are left out for locked days, so no write action can be
                // reached there.
                if (!locked) {
                    Divider(thickness = 0.5.dp, color = scheme.outlineVariant.copy(alpha = 0.45f))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // With an entry, this link opens the reader, the same as tapping the
                        // preview row. Without one, a plain hint shows.
                        if (hasEntry) {
                            Row(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(8.dp))
                                    .clickable { readerOpen.value = true }
                                    .padding(vertical = 4.dp),
                                horizontalArrangement = Arrangement.spacedBy(2.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text("点击沉浸阅读全文", color = scheme.primary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                                Icon(Icons.Outlined.ChevronRight, null, modifier = Modifier.size(15.dp), tint = scheme.primary)
                            }
                        } else {
                            Text("开始记录这一天", color = scheme.onSurfaceVariant, fontSize = 12.sp)
                        }
                        // The write button only sets richOpen, and it does nothing while blocked.
                        // hasEntry picks between the continue label and the start label.
                        Surface(
                            onClick = { richOpen.value = true },
                            enabled = !blocked,
                            shape = RoundedCornerShape(999.dp),
                            color = scheme.primary.copy(alpha = 0.11f),
                        ) {
                            Text(
                                text = if (hasEntry) "继续写" else "写一写",
                                modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp),
                                color = scheme.primary,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }
                }
            }
        }
    }
}
