/*
 * Draws a small sort label, an icon and a text in a padded Row, whose look follows a
 * MutableState<Boolean>. When the value is true, the text reads 正序 with medium weight. When it is
 * false, the text reads 倒序 with normal weight. Because state.value is read during composition,
 * Compose recomposes the label whenever that state changes, for example when ToggleSortOrderAction
 * flips a state of this kind.
 */
package com.almevio.android.ui.home.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.ui.theme.primary

/**
 * Holds the state object rather than a copied Boolean, so each invocation reads the current value.
 * As a composable function type, an instance can be passed wherever a composable lambda is
 * expected.
 */
internal class SortToggleLabel(
    private val state: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(3.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The tint below and the text color use the same state.value check. Icon and text
            // therefore switch together, to primary when true and to onSurfaceVariant when false.
            Icon(
                imageVector = Icons.Filled.SwapVert,
                contentDescription = "切换排序",
                modifier = Modifier.size(14.dp),
                tint = if (state.value) primary else MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Only this Text changes its wording and weight with the state. The Icon keeps the
            // same SwapVert image and changes only its tint.
            Text(
                text = if (state.value) "正序" else "倒序",
                color = if (state.value) primary else MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
                fontWeight = if (state.value) FontWeight.Medium else FontWeight.Normal,
            )
        }
    }
}
