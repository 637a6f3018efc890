package com.almevio.android.ui.tag

import com.almevio.android.data.model.TagInfo

private object TagNameSelector : (TagInfo) -> Any? {
    /**
     * Returns the tag name; declared Any? but never null here.
     */
    override fun invoke(tag: TagInfo): Any = tag.name
}
