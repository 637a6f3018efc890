/*
 * Fills the save button: a small spinner replaces the label while isLoading is true. Reading the
 * state inside the lambda makes the content switch when it changes.
 */
package com.almevio.android.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.almevio.android.ui.theme.primary

/**
 * Both branches use the primary color, so the button keeps its tint while loading.
 */
@Composable
internal fun SaveButtonContent(isLoading: State<Boolean>): @Composable RowScope.() -> Unit = {
    if (isLoading.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = primary,
            strokeWidth = 2.dp
        )
    } else {
        Text("保存", color = primary, fontWeight = FontWeight.SemiBold)
    }
}
