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

/**
 * Takes state holders rather than plain values so that clicks can write the show flags directly;
 * selectedTags, selectedTodoId and rating are only read here, never written.
 */
@Composable
private fun RecordEditBottomSheetToolbar(
    showTimePickerDialog: MutableState<Boolean>,
    showTagSelectorDialog: MutableState<Boolean>,
    showTodoSelectorDialog: MutableState<Boolean>,
    showRatingDialog: MutableState<Boolean>,
    existingImages: List<String>,
    newSelectedImages: List<Uri>,
    onPickImages: () -> Unit,
    selectedTags: MutableState<Set<String>>,
    selectedTodoId: MutableState<Int?>,
    rating: MutableState<Int>,
    context: Context,
) {
    // 工具栏区域
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 图标组
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            ToolbarIconButton(
                icon = Icons.Default.Schedule,
                label = "时间",
                onClick = { showTimePickerDialog.value = true }
            )
            // The badge shows the tag count, so three selected tags give "3"; an empty set gives
            // null and no badge is drawn.
            ToolbarIconButton(
                icon = Icons.Default.LocalOffer,
                label = "标签",
                badgeText = if (selectedTags.value.isNotEmpty()) selectedTags.value.size.toString() else null,
                onClick = { showTagSelectorDialog.value = true }
            )
            ToolbarIconButton(
                icon = Icons.Default.CheckCircle,
                label = "待办",
                iconColor = if (selectedTodoId.value != null) primary else Color.Gray,
                onClick = { showTodoSelectorDialog.value = true }
            )
            // Only a rating above zero counts as set; zero or a negative value keeps the icon
            // gray.
            ToolbarIconButton(
                icon = Icons.Default.Star,
                label = "评分",
                iconColor = if (rating.value > 0) Color(0xFFFFB400) else Color.Gray,
                onClick = { showRatingDialog.value = true }
            )
            // Existing paths and newly picked Uris are counted together, so 4 saved plus 3 new
            // shows "7". At nine in total the button is disabled, which stops the picker from
            // being opened once that limit is reached.
            ToolbarIconButton(
                icon = Icons.Default.Image,
                label = "图片",
                badgeText = if (existingImages.isNotEmpty() || newSelectedImages.isNotEmpty()) "${existingImages.size + newSelectedImages.size}" else null,
                enabled = existingImages.size + newSelectedImages.size < 9,
                onClick = onPickImages
            )
            // Unlike the other buttons, this one touches no dialog state and only shows a long
            // Toast through the passed context.
            ToolbarIconButton(
                icon = Icons.Default.Mic,
                label = "语音",
                iconColor = primary,
                onClick = {
                    Toast.makeText(context, "该版本 AI 功能还在审核中，预计下个版本上线", Toast.LENGTH_LONG).show()
                }
            )
        }

    }
}
