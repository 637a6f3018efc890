/*
 * A no-argument action that, when run, sends the family's root node to the edit callback as a
 * TagInfo built from its fullPath, count and color.
 */
package com.almevio.android.ui.tag

import com.almevio.android.data.model.TagInfo

private class TagFamilyEditAction(
    private val onEditClick: (TagInfo) -> Unit,
    private val rootNode: TagNode,
) : () -> Unit {
    override fun invoke() {
        onEditClick(
                        TagInfo(
                            fullPath = rootNode.fullPath,
                            count = rootNode.count,
                            color = rootNode.color,
                        )
                    )
    }
}
