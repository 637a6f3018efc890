package com.almevio.android.ui.tag

/**
 * 标签视图模式枚举
 */
enum class TagViewMode {
    /**
     * Any mode added here falls into TagViewModeIcon's else branches.
     */
    LIST,  // 列表视图
    CARD   // 卡片视图
}
