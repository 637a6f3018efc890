/*
 * The small pieces of the scene picker: the header of each step, the loading and error rows, a
 * scene card's text, the notice when no tag is recommended, a tag chip's label, and the bottom bar
 * that skips, moves between the steps and saves.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Only step 0 counts as the scene step; any other step value shows the tag-selection texts.
 */
@Composable
internal fun MobileSceneHeader(state: MobileSceneState) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The title and subtitle both switch on the same step test, so they always describe the
        // same step.
        Text(if (state.step == 0) "你主要在哪些场景使用？" else "选择推荐标签", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        // The step 0 subtitle announces a limit of two scenes, but nothing in this header enforces
        // it.
        Text(if (state.step == 0) "最多选择两个，我们会推荐合适的标签。" else "选中的标签会加入你的标签库，之后也可以修改。", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
internal fun MobileSceneLoading() {
    // The spinner is fixed at 20dp with a 2dp stroke so it stays the height of a line of text
    // beside the message.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
        Text("正在读取场景模板...", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
internal fun MobileSceneError(error: String, onRetry: () -> Unit) {
    // The error text takes the row's remaining width through weight(1f), so the retry button stays
    // at the end even when the message is long.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(error, Modifier.weight(1f), color = MaterialTheme.colorScheme.error)
        TextButton(onClick = onRetry) { Text("重试") }
    }
}

@Composable
internal fun MobileSceneChoiceContent(choice: MobileSceneChoice, selected: Boolean) {
    // Only the title reflects selection; it turns primary when the card is selected, while the
    // note and the tag line keep the muted colour.
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(choice.title, fontWeight = FontWeight.SemiBold, color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface)
        Text(choice.note, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // The tag line is omitted for a scene with no tags, and otherwise joins them with the
        // Chinese enumeration comma.
        if (choice.tags.isNotEmpty()) Text(choice.tags.joinToString("、"), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
internal fun MobileSceneNoTags() {
    // Shown on the tag step when the recommended tags leave nothing to add, so saving can go
    // straight ahead.
    Text("没有需要添加的推荐标签，可以直接保存。", color = MaterialTheme.colorScheme.onSurfaceVariant)
}

@Composable
internal fun MobileSceneTagLabel(defaulted: Boolean, tag: String) {
    // A defaulted tag gets a suffix marking it as one the user already has; any other tag shows
    // its name alone.
    Text(if (defaulted) "$tag · 已有" else tag)
}

// Step 0: skip or go on to the tags; step 1: back to the scenes or save.
@Composable
internal fun SurfaceContent(state: MobileSceneState, onSkip: () -> Unit, onPrevious: () -> Unit, onNext: () -> Unit, onSave: () -> Unit) {
    // SpaceBetween puts the skip or back button at the start and the forward or save button at the
    // end of the row.
    Row(Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 20.dp, vertical = 10.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        if (state.step == 0) {
            // Skip waits until the scene templates have loaded and is blocked while a save is
            // running.
            TextButton(onClick = onSkip, enabled = state.loaded && !state.saving) { Text("跳过") }
            // Going on also needs at least one selected scene, so the tag step never opens with
            // nothing chosen.
            Button(onClick = onNext, enabled = state.loaded && state.selected.isNotEmpty() && !state.saving) { Text("下一步") }
        } else {
            // On the tag step only a running save blocks either button; loading and the selection
            // are no longer checked.
            TextButton(onClick = onPrevious, enabled = !state.saving) { Text("上一步") }
            // The save label switches to its busy text while state.saving is true, matching the
            // disabled state.
            Button(onClick = onSave, enabled = !state.saving) { Text(if (state.saving) "保存中..." else "保存") }
        }
    }
}
