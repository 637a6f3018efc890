/*
 * A no-argument action that, when run, builds a TagInfo from the held node's fullPath, count and
 * color and hands it to the edit callback.
 */
package com.almevio.android.ui.tag

import com.almevio.android.data.model.TagInfo

private class StandaloneTagChipEditAction(
    private val onEditClick: (TagInfo) -> Unit,
    private val node: TagNode,
) : () -> Unit {
    override fun invoke() {
        onEditClick(
                    TagInfo(
                        fullPath = node.fullPath,
                        count = node.count,
                        color = node.color,
                    )
                )
    }
}
