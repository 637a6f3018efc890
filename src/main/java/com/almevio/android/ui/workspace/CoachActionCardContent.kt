/*
 * Shows a coach action's category as a small semibold label in the theme's primary color, with
 * tight padding.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds the action and color scheme so Content can draw the label without them being passed again.
 */
internal class CoachActionCardContent(
    private val action: TagCoachAction,
    private val colors: ColorScheme,
) {
@Composable
fun Content() {
                Text(
                    action.category,
                    fontSize = 11.sp,
                    color = colors.primary,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                )
            }
}
