package com.almevio.android.ui.home.components

/**
 * 哈希标签文本转换函数
 */
internal val HashtagTextTransform: (String) -> String = { " #$it" }
