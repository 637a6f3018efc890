/*
 * Lists three focus modes, each carrying a short Chinese display label.
 */
package com.almevio.android.ui.todo

enum class LocalFocusMode(val shortLabel: String) {
    FREE("自由"),
    POMODORO("番茄钟"),
    CUSTOM("自定义")
}
