/*
 * Handler that makes the given tag the selection and then raises the delete confirmation flag, in
 * that order.
 */
package com.almevio.android.ui.tag

import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.TagInfo

internal class ShowDeleteConfirmAction(
    private val selectedTag: MutableState<TagInfo?>,
    private val showDeleteConfirm: MutableState<Boolean>
) : Function1<TagInfo, Unit> {
    override operator fun invoke(it: TagInfo) {
        setSelectedTag(selectedTag, it)
        setShowDeleteConfirm(showDeleteConfirm, true)
    }
}
