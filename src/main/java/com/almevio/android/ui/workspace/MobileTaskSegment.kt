/*
 * Task list segments, each carrying a Chinese title string.
 */
package com.almevio.android.ui.workspace

enum class MobileTaskSegment(val title: String) {
    TODAY("今天"),
    UPCOMING("即将"),
    INBOX("收集箱"),
    OVERDUE("已过期"),
    DONE("已完成")
}
