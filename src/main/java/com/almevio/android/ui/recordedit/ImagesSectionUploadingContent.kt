/*
 * Fills the image section's add button with either an upload spinner and busy label or a plus sign
 * and add label, in theme colours.
 */
package com.almevio.android.ui.recordedit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.almevio.android.ui.theme.primary
import com.almevio.android.ui.theme.textSecondary

/** ImagesSection 上传中 / 添加按钮内容 */
internal class ImagesSectionUploadingContent(private val isUploading: Boolean) {
    /**
     * Needs a RowScope receiver, so it only runs in a Row-based slot, where the children line up
     * side by side.
     */
    @Composable context(_: RowScope)
    operator fun invoke() {
        // The flag is a fixed val, so a changed upload state needs a new instance.
        if (isUploading) {
            CircularProgressIndicator(modifier = Modifier.size(16.dp), color = primary, strokeWidth = 2.dp)
            Spacer(modifier = Modifier.width(8.dp))
            Text("上传中...", fontSize = 14.sp, color = textSecondary)
        } else {
            Text("+", fontSize = 20.sp, color = primary)
            Spacer(modifier = Modifier.width(4.dp))
            Text("添加图片", fontSize = 14.sp, color = primary)
        }
    }
}
