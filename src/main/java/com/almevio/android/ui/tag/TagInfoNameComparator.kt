/*
 * Orders TagInfo values by name through chineseCollator, returning its comparison result
 * unchanged.
 */
package com.almevio.android.ui.tag

import com.almevio.android.data.model.TagInfo

/** 按中文排序规则(chineseCollator)比较两个 TagInfo 的名称. */
internal object TagInfoNameComparator : (TagInfo, TagInfo) -> Int {
    override fun invoke(a: TagInfo, b: TagInfo): Int =
        chineseCollator.compare(a.name, b.name)
}
