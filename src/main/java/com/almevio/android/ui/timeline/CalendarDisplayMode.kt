package com.almevio.android.ui.timeline

// 时光记录显示模式
enum class CalendarDisplayMode(val displayName: String) {
    /**
     * displayName holds the Chinese label, kept apart from the constant name.
     */
    RECORDS("时间轴"),    // 时刻事件列表（时间轴）
    TODOS("待办"),        // 待办事项列表
    BOTH("对比")         // 对比维度
}
