/*
 * No-argument callback that reloads all records through the view model, then shows a short
 * delete-success toast.
 */
package com.almevio.android.ui.timeline

import android.content.Context
import android.widget.Toast
import com.almevio.android.viewmodel.TimelineViewModel

internal class LoadAllRecordsWithToast(
    private val viewModel: TimelineViewModel,
    private val context: Context
) : () -> Unit {
    override operator fun invoke() {
        viewModel.loadAllRecords()
        Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show()
    }
}
