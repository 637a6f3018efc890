/*
 * Binds an image index to the removal callback, so each click reports which image to drop.
 */
package com.almevio.android.ui.recordedit

/** ImagesSection 删除图片 onClick */
internal class RemoveImageAction(
    private val onRemoveImage: (Int) -> Unit,
    private val index: Int
) {
    operator fun invoke() { onRemoveImage(index) }
}
