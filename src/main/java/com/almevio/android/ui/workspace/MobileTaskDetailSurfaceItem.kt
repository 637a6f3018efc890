/*
 * Renders the coloured header card of a task detail screen. It holds editable title and note
 * fields and a row of chips that open pickers for day, change, priority and tags. Text is written
 * straight into the caller's MutableState objects as the user types. It is saved through
 * onSaveText only when a field loses focus. Each chip first clears focus, so any pending edit is
 * saved before onField opens the chosen picker.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material.icons.outlined.Label
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import com.almevio.android.data.model.TodoStatus

/**
 * All state is owned by the caller and passed in. title, note and the two focus flags are
 * MutableState, so writes here are seen by whoever holds them. row and busy are plain values fixed
 * for this instance.
 */
internal class MobileTaskDetailSurfaceItem(
    private val colors: ColorScheme,
    private val title: MutableState<String>,
    private val row: MobileTaskRow,
    private val note: MutableState<String>,
    private val busy: Boolean,
    private val titleFocused: MutableState<Boolean>,
    private val onSaveText: (String, String, () -> Unit) -> Unit,
    private val noteFocused: MutableState<Boolean>,
    private val focus: FocusManager,
    private val onField: (MobileTaskField) -> Unit
) {
    /**
     * Being an operator invoke, an instance can be called like a function with the lazy item
     * scope.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Only the bottom corners are rounded, so the card meets the top of the screen square and
        // curves where the content below begins.
        Surface(
            shape = RoundedCornerShape(bottomStart = miniDp(48), bottomEnd = miniDp(48)),
            color = colors.primary,
            contentColor = Color.White
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = miniDp(36)) .padding(top = miniDp(20), bottom = miniDp(36)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Title input. The text gets a line-through while the task status is COMPLETED,
                // and the hint text is drawn only while the title is empty.
                BasicTextField(
                    value = title.value, onValueChange = {
                    title.value = it
                },
                    // Saves title and note once the field loses focus
                    modifier = Modifier.fillMaxWidth().testTag("task-detail-title") .onFocusChanged {
                    // leaving must be computed before the flag is overwritten. If the stored flag
                    // is true and the event reports unfocused, leaving is true and one save fires.
                    // A first event that arrives while already unfocused gives false && …, so
                    // nothing is saved.
                    val leaving = titleFocused.value && !it.isFocused
                    titleFocused.value = it.isFocused
                    // Both title and note are sent, whichever field lost focus, and the completion
                    // callback is an empty lambda.
                    if (leaving) onSaveText(title.value, note.value) {} },
                    textStyle = TextStyle( color = Color.White,
                    fontSize = miniSp(42),
                    fontWeight = FontWeight.ExtraBold,
                    textDecoration = if (row.todo.safeStatus == TodoStatus.COMPLETED) TextDecoration.LineThrough else TextDecoration.None,
                    lineHeight = miniSp(60) ),
                    cursorBrush = SolidColor(Color.White),
                    decorationBox = { inner ->
                        if (title.value.isEmpty()) Text(
                            "告诉你的朋友：你在做什么？",
                            color = Color.White.copy(.72f),
                            fontSize = miniSp(39),
                            fontWeight = FontWeight.ExtraBold)
                        inner()
                    }
                )
                // Note input, with a minimum height so an empty note still gives a usable tap
                // target.
                BasicTextField(
                    value = note.value,
                    onValueChange = { note.value = it },
                    modifier = Modifier.fillMaxWidth().padding(top = miniDp(8)).heightIn(min = miniDp(48)) .testTag("task-detail-note") .onFocusChanged {
                    // Same focus-exit rule as the title. Leaving the note also saves the current
                    // title text.
                    val leaving = noteFocused.value && !it.isFocused
                    noteFocused.value = it.isFocused
                    if (leaving) onSaveText(title.value, note.value) {} },
                    textStyle = TextStyle(
                        color = Color.White.copy(.88f),
                        fontSize = miniSp( 27),
                        lineHeight = miniSp(48)
                    ),
                    cursorBrush = SolidColor(Color.White),
                    decorationBox = { inner ->
                        if (note.value.isEmpty()) Text(
                            "说点什么来描述这件事",
                            color = Color.White.copy(.72f),
                            fontSize = miniSp( 27)
                        )
                        inner()
                    }
                )
                // Chips wrap onto further lines when they do not fit the width, with equal spacing
                // both ways.
                FlowRow(
                    modifier = Modifier.padding(top = miniDp(20)),
                    horizontalArrangement = Arrangement.spacedBy(miniDp( 14)),
                    verticalArrangement = Arrangement.spacedBy(miniDp( 14))
                ) {
                    // A blank day falls back to a fixed label instead of showing an empty chip.
                    HeaderChip( if (row.day.isBlank()) "收集箱" else row.day, Icons.Outlined.CalendarMonth) {
                        // clearFocus runs first so a focused text field fires its focus-exit save
                        // before the picker for this field is requested.
                        focus.clearFocus()
                        onField(MobileTaskField.DATE)
                    }
                    HeaderChip("更改") {
                        focus.clearFocus()
                        onField(MobileTaskField.DATE)
                    }
                    HeaderChip( MobileWorkspaceRules.priorityLabel(row.todo), Icons.Outlined.Flag) {
                        focus.clearFocus()
                        onField(MobileTaskField.PRIORITY)
                    }
                    // With tags present the chip shows their count, for example three tags give "3
                    // 个标签". Otherwise it shows the selection prompt.
                    HeaderChip( if (row.todo.recordingTags.isEmpty()) "选择标签" else "${row.todo.recordingTags.size} 个标签", Icons.Outlined.Label) {
                        focus.clearFocus()
                        onField(MobileTaskField.TAGS)
                    }
                }
                // The saving indicator is shown only while busy is true and disappears on the next
                // composition with busy false.
                if (busy) Text("保存中…", modifier = Modifier.padding(top = 6.dp) , color=Color.White.copy(.80f),
                    fontSize = miniSp( 23)) }
        }
    }
}
