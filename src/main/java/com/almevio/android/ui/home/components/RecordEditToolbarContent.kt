package com.almevio.android.ui.home.components

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.almevio.android.ui.theme.primary

internal class RecordEditToolbarContent(
    private val showTimePickerDialog: MutableState<Boolean>,
    private val showTagSelectorDialog: MutableState<Boolean>,
    private val showTodoSelectorDialog: MutableState<Boolean>,
    private val showRatingDialog: MutableState<Boolean>,
    private val existingImages: List<String>,
    private val newSelectedImages: List<Uri>,
    private val onPickImages: () -> Unit,
    private val selectedTags: MutableState<Set<String>>,
    private val selectedTodoId: MutableState<Int?>,
    private val rating: MutableState<Int>,
    private val context: Context
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // --- 底部菜单 ---
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The outer row uses SpaceBetween but has only this one child, so the button group
            // sits at the start, with its buttons 12.dp apart.
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // 1. 时间 - 仅显示图标
                ToolbarIconButton(Icons.Default.Schedule, "时间", onClick = { showTimePickerDialog.value = true })

                // 2. 标签 - 显示图标和已选数量
                val selectedTagsCount = selectedTags.value.size
                // The badge appears only when at least one tag is chosen. For example, 3 tags
                // gives "3", while 0 tags gives null and no badge.
                ToolbarIconButton(
                    Icons.Default.LocalOffer, "标签",
                    badge = if (selectedTagsCount > 0) selectedTagsCount.toString() else null,
                    onClick = { showTagSelectorDialog.value = true }
                )

                // 3. 待办 - 显示图标，已选时高亮显示
                val todoSelected = selectedTodoId.value != null
                ToolbarIconButton(
                    Icons.Default.CheckCircle, "待办",
                    tint = if (todoSelected) primary else Color.Gray,
                    onClick = { showTodoSelectorDialog.value = true }
                )

                // 4. 评分 - 显示图标，已评分时高亮显示
                val ratingSelected = rating.value > 0
                // A rating counts as set only when it is above 0, so 0 or any negative value keeps
                // the gray tint.
                ToolbarIconButton(
                    Icons.Default.Star, "评分",
                    tint = if (ratingSelected) Color(0xFFFFB400) else Color.Gray,
                    onClick = { showRatingDialog.value = true }
                )

                // 5. 图片 - 显示图标和图片数量
                val totalImages = existingImages.size + newSelectedImages.size
                // The count adds saved image paths to newly picked Uris, so 2 existing plus 1 new
                // shows "3". Both are plain lists rather than state, so the count reflects the
                // lists this instance was built with.
                ToolbarIconButton(
                    Icons.Default.Image, "图片",
                    badge = if (totalImages > 0) totalImages.toString() else null,
                    onClick = onPickImages
                )

                // 6. 语音 - 仅显示图标
                ToolbarIconButton(Icons.Default.Mic, "语音", primary, onClick = {
                    Toast.makeText(context, "该版本 AI 功能还在审核中，预计下个版本上线", Toast.LENGTH_LONG).show()
                })
            }
        }
    }
}
