/*
 * A no-argument action that, when run, sends the family's root node to the delete callback as a
 * TagInfo built from its fullPath, count and color.
 */
package com.almevio.android.ui.tag

import com.almevio.android.data.model.TagInfo

private class TagFamilyDeleteAction(
    private val onDeleteClick: (TagInfo) -> Unit,
    private val rootNode: TagNode,
) : () -> Unit {
    override fun invoke() {
        onDeleteClick(
                        TagInfo(
                            fullPath = rootNode.fullPath,
                            count = rootNode.count,
                            color = rootNode.color,
                        )
                    )
    }
}
