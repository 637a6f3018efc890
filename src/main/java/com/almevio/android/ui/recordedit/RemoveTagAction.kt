/*
 * Binds a tag's index to the removal callback for its delete click.
 */
package com.almevio.android.ui.recordedit

/** TagsSection 删除 tag */
internal class RemoveTagAction(private val onRemoveTag: (Int) -> Unit, private val index: Int) {
    operator fun invoke() { onRemoveTag(index) }
}
