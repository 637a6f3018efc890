/*
 * Renders one of two label layouts inside the button's row slot, chosen from the isUploading flag
 * given at construction. The flag is a plain constructor value, not observed state, so the label
 * changes only when the caller builds a new instance with a different flag and recomposes.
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

/** Content of the add-image `TextButton` in [ImagesSection]; shows a spinner while an upload is running. */
internal class ImagesSectionUploadingLabel(
    private val isUploading: Boolean,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        with(scope) {
            if (isUploading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = primary,
                    strokeWidth = 2.dp
                )
                // The 8 dp gap separates the 16 dp spinner from its text, while the idle branch
                // uses a 4 dp gap beside the larger 20 sp plus sign.
                Spacer(modifier = Modifier.width(8.dp))
                Text("上传中...", color = textSecondary, fontSize = 14.sp)
            } else {
                Text("+", color = primary, fontSize = 20.sp)
                Spacer(modifier = Modifier.width(4.dp))
                Text("添加图片", color = primary, fontSize = 14.sp)
            }
        }
    }
}
