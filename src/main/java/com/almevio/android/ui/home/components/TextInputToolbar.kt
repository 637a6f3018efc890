package com.almevio.android.ui.home.components

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.almevio.android.ui.theme.primary

/**
 * 输入工具栏组件。
 * 
 * 包含以下按钮：
 * - 时间：打开时间选择弹窗
 * - 标签：打开标签选择弹窗
 * - 待办：打开待办选择弹窗
 * - 评分：打开评分弹窗
 * - 图片：打开图片选择
 * - 语音
 * - 保存：调用 onSave 保存输入内容
 */
@Composable
internal fun TextInputToolbar(
    inputTextValue: MutableState<TextFieldValue>,
    onSave: (String, List<String>, List<Uri>, Int, Int) -> Unit,
    selectedTags: MutableState<Set<String>>,
    selectedImages: MutableState<List<Uri>>,
    rating: MutableState<Int>,
    selectedTodoId: MutableState<Int?>,
    saving: Boolean,
    showTimePickerDialog: MutableState<Boolean>,
    showTagSelectorDialog: MutableState<Boolean>,
    showTodoSelectorDialog: MutableState<Boolean>,
    showRatingDialog: MutableState<Boolean>,
    context: android.content.Context,
    imagePickerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
    photoOwner: MutableState<String>
) {
    // The inner row takes weight(1f), so it gets only the width left after the save button and
    // scrolls instead of pushing save off screen. Rating 0 counts as unset and shows a gray star
    // with no badge, while rating 4 shows an amber star with badge "4". The image button works
    // only below 9 images, so with 9 selected it is disabled. Before it launches the image-only
    // picker, it sets photoOwner to "input" and writes that value and a timestamp to the
    // "gallery_screen" preferences. The voice button records a click timestamp, logs it and opens
    // the AI voice dialog, whose confirmed text goes into the input.
    val showVoiceDialog = rememberVoiceDialog(inputTextValue, context)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 左侧按钮组（可滚动）
        Row(
            modifier = Modifier
                .weight(1f)
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // 时间选择按钮
            ToolbarIconButton(
                icon = Icons.Default.Schedule,
                contentDescription = "时间",
                onClick = { showTimePickerDialog.value = true }
            )
            
            // 标签选择按钮
            ToolbarIconButton(
                icon = Icons.Default.LocalOffer,
                contentDescription = "标签",
                badge = if (selectedTags.value.isNotEmpty()) selectedTags.value.size.toString() else null,
                onClick = { showTagSelectorDialog.value = true }
            )
            
            // 待办选择按钮
            ToolbarIconButton(
                icon = Icons.Default.CheckCircle,
                contentDescription = "待办",
                tint = if (selectedTodoId.value != null) primary else Color.Gray,
                onClick = { showTodoSelectorDialog.value = true }
            )
            
            // 评分按钮
            ToolbarIconButton(
                icon = Icons.Default.Star,
                contentDescription = "评分",
                tint = if (rating.value > 0) Color(0xFFFFB400) else Color.Gray,
                badge = if (rating.value > 0) rating.value.toString() else null,
                onClick = { showRatingDialog.value = true }
            )
            
            // 图片选择按钮
            ToolbarIconButton(
                icon = Icons.Default.Image,
                contentDescription = "图片",
                badge = if (selectedImages.value.isNotEmpty()) selectedImages.value.size.toString() else null,
                enabled = selectedImages.value.size < 9 && !saving,
                onClick = {
                    photoOwner.value = "input"
                    val now = System.currentTimeMillis()
                    context.getSharedPreferences("gallery_screen", Context.MODE_PRIVATE)
                        .edit()
                        .putString("last_selected_photo_owner", photoOwner.value)
                        .putLong("last_selected_photo_owner_ts", now)
                        .apply()
                    imagePickerLauncher.launch(
                        PickVisualMediaRequest(mediaType = ActivityResultContracts.PickVisualMedia.ImageOnly)
                    )
                }
            )
            
            // 语音按钮
            ToolbarIconButton(
                icon = Icons.Default.Mic,
                contentDescription = "语音",
                tint = primary,
                onClick = {
                    val now = System.currentTimeMillis()
                    context.getSharedPreferences("voice_debug", Context.MODE_PRIVATE)
                        .edit()
                        .putLong("text_input_voice_click_ts", now)
                        .apply()
                    Log.d("VoiceDebug", "TextInputBottomSheet voice button clicked ts=$now")
                    showVoiceDialog.value = true
                }
            )
        }
        
        // 右侧主按钮：保存
        Button(
            onClick = {
                onSave(
                    inputTextValue.value.text.trim(),
                    selectedTags.value.toList(),
                    selectedImages.value,
                    rating.value,
                    selectedTodoId.value ?: 0
                )
            },
            enabled = !saving && inputTextValue.value.text.isNotBlank(),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFFE0E0E0),
                contentColor = Color.Black,
                disabledContainerColor = Color(0xFFF0F0F0),
                disabledContentColor = Color(0xFFCCCCCC)
            ),
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp)
        ) {
            Text("保存")
        }
    }
}
