/*
 * Maps a TagInfo to its name, returned as Any rather than String.
 */
package com.almevio.android.ui.tag

import com.almevio.android.data.model.TagInfo

internal object TagNameSelector : (TagInfo) -> Any {
    /**
     * Returns the tag name.
     */
    override fun invoke(tag: TagInfo): Any = tag.name
}
