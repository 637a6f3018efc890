/*
 * Handler that makes the given tag the selection and then raises the edit dialog flag.
 */
package com.almevio.android.ui.tag

import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.TagInfo

internal class SelectTagAction(
    private val selectedTag: MutableState<TagInfo?>,
    private val showEditDialog: MutableState<Boolean>
) : Function1<TagInfo, Unit> {
    override operator fun invoke(it: TagInfo) {
        setSelectedTag(selectedTag, it)
        setShowEditDialog(showEditDialog, true)
    }
}
