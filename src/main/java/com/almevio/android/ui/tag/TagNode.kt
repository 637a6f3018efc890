package com.almevio.android.ui.tag

/**
 * 标签树节点数据类
 *
 * @param displayName 显示名称（当前层级）
 * @param fullPath 完整路径
 * @param level 层级深度
 * @param count 计数
 * @param color 标签颜色
 * @param children 子节点列表
 */
data class TagNode(
    val displayName: String,      // 显示名称（当前层级）
    val fullPath: String,          // 完整路径
    val level: Int,                // 层级深度
    val count: Int,                // 计数
    val color: String?,            // 标签颜色
    val children: List<TagNode> = emptyList()
) {
    /**
     * 是否有子节点
     */
    val hasChildren: Boolean
        get() = children.isNotEmpty()

    /**
     * 子节点数量
     */
    val childCount: Int
        get() = children.size
}
