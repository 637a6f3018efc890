/*
 * Renders the record-habits preference group. The tag and quick-record rows show counts from the
 * loaded snapshot, and the other rows either navigate or toggle the sounds flag shared with the
 * caller.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.almevio.android.ui.navigation.Screen

// 记录习惯：标签管理 / 快捷记录 / 声音与反馈 / 通知提醒
@Composable
fun LazyItemScope.RecordHabitsItem(
    state: MobileLibraryState,
    onNavigate: (Screen) -> Unit,
    soundsState: MutableState<Boolean>
) {
    PreferenceGroup("记录习惯") {
        // Until loading finishes this shows a not-updated label; once loaded, a missing snapshot,
        // account or tag list counts as zero, so three tags give "3 个".
        val tagsCount = if (state.loaded) "${state.snapshot?.account?.tags?.size ?: 0} 个" else "未更新"
        PreferenceRow("标签管理", tagsCount, onClick = { onNavigate(Screen.TagManagement) })
        val quickCount = if (state.loaded) "${state.snapshot?.quick?.size ?: 0} 个" else "未更新"
        PreferenceRow("快捷记录", quickCount, onClick = { onNavigate(Screen.QuickManagement) })
        // Each tap flips the caller-owned flag, so two taps restore it; this row never navigates.
        PreferenceRow("声音与反馈", onClick = {
            val next = !soundsState.value
            soundsState.value = next
        })
        PreferenceRow("通知提醒", "系统提醒", onClick = NotificationSettingsAction(onNavigate))
    }
}
