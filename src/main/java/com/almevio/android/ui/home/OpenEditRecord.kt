/*
 * Callback that prepares the record edit sheet for a tapped record and then opens it.
 */
package com.almevio.android.ui.home

import android.net.Uri
import com.almevio.android.data.model.TimeRecord

/**
 * 打开记录编辑抽屉：选中记录，载入已有图片，清空新选图片。
 */
internal class OpenEditRecord(
    private val selectedRecord: androidx.compose.runtime.MutableState<TimeRecord?>,
    private val editExistingImagePaths: androidx.compose.runtime.MutableState<List<String>>,
    private val editNewSelectedImages: androidx.compose.runtime.MutableState<List<Uri>>,
    private val showEditBottomSheet: androidx.compose.runtime.MutableState<Boolean>,
) : (TimeRecord) -> Unit {
    override fun invoke(record: TimeRecord) {
        selectedRecord.value = record
        // Starts from the record's saved image paths so that the existing images appear in the
        // editor.
        editExistingImagePaths.value = record.images
        // New picks are cleared so that images chosen for an earlier record do not carry over.
        editNewSelectedImages.value = emptyList()
        // The sheet is shown last, after all edit state for this record is set.
        showEditBottomSheet.value = true
    }
}
