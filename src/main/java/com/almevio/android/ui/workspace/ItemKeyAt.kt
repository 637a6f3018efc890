package com.almevio.android.ui.workspace

/** 把按元素取 key 适配为按下标取 key。 */
internal fun <T> List<T>.keyAt(key: (T) -> Any): (Int) -> Any = { i -> key(this[i]) }
