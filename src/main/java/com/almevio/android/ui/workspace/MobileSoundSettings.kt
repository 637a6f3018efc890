/*
 * Shows a settings screen with two sound switches, a focus-tone picker and two preview buttons.
 * MobileSoundSettings owns the state: it loads the preferences once through
 * MobileSoundFeedback.read and passes them down. It replaces them only when
 * MobileSoundFeedback.update returns true, and otherwise sets an error flag.
 * MobileSoundSettingsContent holds no state of its own: every control builds a copy of the current
 * value with one field changed and hands it to onChange.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

@Composable
fun MobileSoundSettings(onBack: () -> Unit) {
    val context = LocalContext.current
    // remember has no keys, so read runs only when the screen enters composition; after that, the
    // value changes only through onChange.
    val state = remember { mutableStateOf(MobileSoundFeedback.read(context)) }
    val failed = remember { mutableStateOf(false) }
    // The Unit key makes the effect run once, and onDispose stops any playing preview when the
    // screen leaves composition, such as after onBack.
    DisposableEffect(Unit) { onDispose { MobileSoundFeedback.stopPreview() } }
    MobileSoundSettingsContent(
        value = state.value,
        onChange = {
            if (MobileSoundFeedback.update(context, it)) {
                // The state is written only after a successful save, so on failure every control
                // keeps showing the last saved value.
                state.value = it
                // A later successful change clears an error left by an earlier failed one.
                failed.value = false
            } else {
                failed.value = true
            }
        },
        onPreview = { enabled -> MobileSoundFeedback.preview(context, enabled) },
        onBack = onBack,
        error = failed.value,
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MobileSoundSettingsContent(
    value: MobileSoundPreferences,
    onChange: (MobileSoundPreferences) -> Unit,
    onPreview: (Boolean) -> Unit,
    onBack: () -> Unit = {},
    error: Boolean = false,
) {
    Scaffold(
        topBar = { TopAppBar(title = { Text("音效设置") }, navigationIcon = { TextButton(onClick = onBack) { Text("返回") } }) },
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("待办完成音", modifier = Modifier.weight(1f))
                Switch(
                    checked = value.todoEnabled,
                    onCheckedChange = { onChange(value.copy(todoEnabled = it)) },
                    modifier = Modifier.semantics { contentDescription = "待办完成音" },
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("专注到时提示音", modifier = Modifier.weight(1f))
                Switch(
                    checked = value.focusEnabled,
                    onCheckedChange = { onChange(value.copy(focusEnabled = it)) },
                    modifier = Modifier.semantics { contentDescription = "专注到时提示音" },
                )
            }
            // true asks for the to-do completion sound; the focus-tone button below passes false.
            TextButton(onClick = { onPreview(true) }) { Text("试听待办完成音") }
            Text("专注音色", style = MaterialTheme.typography.titleMedium)
            // tones and labels are matched by index, so labels must be at least as long as tones.
            // For example, index 1 shows labels[1], plus the selected marker when focusTone equals
            // tones[1].
            MobileSoundPreferences.tones.forEachIndexed { index, tone ->
                TextButton(
                    onClick = { onChange(value.copy(focusTone = tone)) },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(MobileSoundPreferences.labels[index] + if (value.focusTone == tone) " · 已选择" else "")
                }
            }
            TextButton(onClick = { onPreview(false) }) { Text("试听专注音色") }
            // The message stays until a later change saves successfully.
            if (error) Text("音效设置没保存成功，请重试", color = MaterialTheme.colorScheme.error)
            Text(
                "只在本机记住设置。选择或试听音色不会开启已关闭的开关。前台音效遵循系统静音和音量；通知与震动保留，由系统通知设置管理。",
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
