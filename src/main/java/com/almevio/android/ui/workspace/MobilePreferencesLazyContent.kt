/*
 * Builds the item list of a preferences screen as a function object over LazyListScope, so the
 * caller can hand it to a lazy column. Each call adds an optional error item and an optional
 * loading item from state, then fixed groups of rows, with each group in its own item. Rows either
 * pass a Screen to onNavigate or call onConnections. The toggle, the cache row and the logout
 * button write into MutableState flags the caller owns, while clearing is only read here.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.almevio.android.ui.navigation.Screen

private class MobilePreferencesLazyContent(
    private val state: MobileLibraryState,
    private val onRetry: () -> Unit,
    private val onNavigate: (Screen) -> Unit,
    private val sounds: MutableState<Boolean>,
    private val onConnections: () -> Unit,
    private val version: String,
    private val cache: MutableState<Boolean>,
    private val clearing: MutableState<Boolean>,
    private val logout: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    override fun invoke(
        lazyColumn: LazyListScope,
    ) {
        // A null error adds nothing; otherwise the error item comes first, with onRetry as its
        // retry action.
        state.error?.let { error ->
            lazyColumn.item { InlineErrorMessage(error, onRetry) }
        }
        // Checked separately from error, so both items can show at once.
        if (state.loading) {
            lazyColumn.item { LoadingCallout("正在同步本机缓存。") }
        }
        lazyColumn.item {
            PreferenceGroup("本机资料库") {
                PreferenceRow("时间表", "数据由 Rust 核心读取", false, { onNavigate(Screen.Timetables) })
                PreferenceRow("时间箱", "本地没有的时间数, 基础设置可修改本地偏好", false, { onNavigate(Screen.Timebox) })
                PreferenceRow("基础设置", "本机偏好保存在手机端", false, { onNavigate(Screen.Maintenance) })
            }
        }
        lazyColumn.item {
            PreferenceGroup("常用入口") {
                PreferenceRow("时间帖时间箱", "桌面捷径跳转, 本地数据继续由 Rust 核心读取", false, { onNavigate(Screen.Timebox) })
                PreferenceRow("我的信息外壳", "查看帐号、订阅和地址状态", false, { onNavigate(Screen.Profile) })
                PreferenceRow("时间注释", "随 Tap 记录使用, 不单独新增表格", false, { onNavigate(Screen.Timetables) })
                PreferenceRow("数据同步", "设置控制范围, 仅本地提示表单读取套餐状态", false, { onNavigate(Screen.Subscription) })
            }
        }
        lazyColumn.item {
            PreferenceGroup("声音与反馈") {
                // The switch shows sounds.value and writes every change straight back into the
                // shared state.
                TogglePreferenceRow("声音与震动反馈", "本机保存, 不自动修改系统设置", sounds.value) { sounds.value = it }
            }
        }
        lazyColumn.item {
            PreferenceGroup("硬件连接") {
                PreferenceRow("硬件状态", null, false, onConnections)
            }
        }
        lazyColumn.item {
            PreferenceGroup("帐号与服务") {
                PreferenceRow("帐号外壳", "我的信息先完成读取", false, { onNavigate(Screen.Profile) })
                PreferenceRow("订阅", "仅处理状态提示表单", false, { onNavigate(Screen.Subscription) })
                PreferenceRow("连接", "后续硬件读数在此汇合", false, onConnections)
            }
        }
        lazyColumn.item {
            PreferenceGroup("数据与关于") {
                PreferenceRow("帮助与教程") { onNavigate(Screen.Help) }
                PreferenceRow("关于 Timarkin", version) { onNavigate(Screen.About) }
                // While clearing is true, the title changes and the row is disabled, so a second
                // clear cannot start from here.
                PreferenceRow(
                    title = if (clearing.value) "正在清理…" else "清除本地缓存",
                    enabled = !clearing.value,
                ) {
                    // Only raises the cache flag; nothing here sets clearing, so the caller must
                    // set it to disable the row.
                    cache.value = true
                }
            }
        }
        lazyColumn.item {
            PreferenceGroup("更多设置") {
                PreferenceRow("高级与系统设置", "日历、通知与更多本地选项") { onNavigate(Screen.NativeSettings) }
            }
        }
        lazyColumn.item {
            // Logout only raises the logout flag for the caller to act on.
            TextButton(
                onClick = { logout.value = true },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("退出登录", color = TimarkMuted)
            }
        }
    }
}
