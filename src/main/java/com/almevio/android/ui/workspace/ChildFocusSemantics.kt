/*
 * Serves as a semantics block that sets the node's accessibility content description to a fixed
 * prefix followed by the child's title.
 */
package com.almevio.android.ui.workspace

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

import com.almevio.android.data.model.Todo

private class ChildFocusSemantics(private val child: Todo) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        // An empty title leaves only the prefix as the spoken description.
        receiver.contentDescription = "专注子任务：${child.title}"
    }
}
