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

/**
 * 印记输入区：草稿图片缩略条、上传状态、提示语、错误与重试、写入日期提示，
 * 以及语音 / 照片 / 输入框 / 发送一行（大屏时输入框单独占一行）。
 */
private class MobileImprintBodyContent(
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
