package com.almevio.android.ui.home.components

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.text.TextRange
import com.almevio.android.data.repository.RecordRepository
import com.almevio.android.ui.home.VoiceInputDialog
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.almevio.android.ui.theme.primary

@Composable
internal fun ToolbarRowContent(
    inputTextValue: MutableState<TextFieldValue>,
    onSave: (String, List<String>, List<Uri>, Int, Int) -> Unit,
    selectedTags: MutableState<Set<String>>,
    selectedImages: MutableState<List<Uri>>,
    rating: MutableState<Int>,
    selectedTodoId: MutableState<Int?>,
    onDismiss: () -> Unit,
    showTimePickerDialog: MutableState<Boolean>,
    showTagSelectorDialog: MutableState<Boolean>,
    showTodoSelectorDialog: MutableState<Boolean>,
    showRatingDialog: MutableState<Boolean>,
    imagePickerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, List<@JvmSuppressWildcards Uri>>,
    context: Context
) {
    // This is called on every composition, before the row is built. Whenever its flag is true, the
    // voice dialog is emitted alongside the toolbar. The flag keeps its value across
    // recompositions.
    val showVoiceDialog = rememberVoiceDialog(inputTextValue, context)
    // 底部按钮行（单行、两端对齐）
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 左侧：六个功能按钮 + 状态指示
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // 时间
            ToolbarIconButton(
                icon = Icons.Default.Schedule,
                contentDescription = "时间",
                onClick = {
                    // 打开时间选择器
                    showTimePickerDialog.value = true
                }
            )

            // 标签 - 带数量指示器
            ToolbarIconButton(
                icon = Icons.Default.LocalOffer,
                contentDescription = "标签",
                badge = if (selectedTags.value.isNotEmpty()) "${selectedTags.value.size}" else null,
                onClick = { showTagSelectorDialog.value = true }
            )

            // 待办 - 已选择时高亮
            ToolbarIconButton(
                icon = Icons.Default.CheckCircle,
                contentDescription = "待办",
                tint = if (selectedTodoId.value != null) primary else Color.Gray,
                onClick = { showTodoSelectorDialog.value = true }
            )

            // 评分 - 动态显示评分数值
            ToolbarIconButton(
                icon = Icons.Default.Star,
                contentDescription = "评分",
                tint = if (rating.value > 0) Color(0xFFFFB400) else Color.Gray, // 有评分为金色，无评分为灰色
                badge = if (rating.value > 0) "${rating.value}" else null, // 使用 stateValue 显示评分数值
                onClick = { showRatingDialog.value = true }
            )

            // 图片 - 带数量指示器
            ToolbarIconButton(
                icon = Icons.Default.Image,
                contentDescription = "图片",
                badge = if (selectedImages.value.isNotEmpty()) "${selectedImages.value.size}" else null,
                onClick = { imagePickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }
            )

            // 语音
            ToolbarIconButton(
                icon = Icons.Default.Mic,
                contentDescription = "语音",
                tint = primary,
                onClick = { showVoiceDialog.value = true }
            )
        }
        // 右侧：保存按钮
        Button(
            onClick = {
                onSave(
                    inputTextValue.value.text,
                    selectedTags.value.toList(),
                    selectedImages.value,
                    rating.value,
                    selectedTodoId.value ?: 0
                )
                onDismiss()
            },
            enabled = inputTextValue.value.text.isNotBlank(),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFFE0E0E0),
                contentColor = Color.Black,
                disabledContainerColor = Color(0xFFF0F0F0),
                disabledContentColor = Color(0xFFCCCCCC)
            ),
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp)
        ) {
            // The image button launches the picker here, and the toolbar never writes
            // `selectedImages` itself. The badge count changes only when the caller's launcher
            // result updates that state.
            Text("保存")
        }
    }
}

/** AI 语音录入：返回打开弹窗的开关，弹窗解析后的文字确认进输入框。 */
@Composable
internal fun rememberVoiceDialog(inputTextValue: MutableState<TextFieldValue>, context: Context): MutableState<Boolean> {
    // The flag starts false and is remembered at this call site. Each call of
    // `rememberVoiceDialog` therefore owns a separate flag.
    val showVoiceDialog = remember { mutableStateOf(false) }
    // The dialog is in composition only while the flag is true. Dismissing or confirming sets it
    // false, which removes the dialog and everything remembered inside it.
    if (showVoiceDialog.value) {
        // `onConfirm` replaces the whole input with the returned text and puts the cursor at its
        // end: "abc" gives selection 3. Anything typed before is lost. The repository is
        // remembered inside the `if` block, so a new one is built each time the dialog opens.
        VoiceInputDialog(
            onDismiss = { showVoiceDialog.value = false },
            onConfirm = { text ->
                inputTextValue.value = TextFieldValue(text, TextRange(text.length))
                showVoiceDialog.value = false
            },
            recordRepository = remember { RecordRepository(context) }
        )
    }
    // The same state object is returned on every recomposition. Setting it true from the toolbar's
    // click triggers the recomposition that shows the dialog.
    return showVoiceDialog
}
