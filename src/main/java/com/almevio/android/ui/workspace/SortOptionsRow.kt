/*
 * Renders a two-option sort toggle, for false and true, bound to the shared descending state. Each
 * option is a Surface: its click runs DescendingAction, which updates that state and the account's
 * saved preference, and its label is SortOptionLabel. Both options are disabled while blocked is
 * true.
 */
package com.almevio.android.ui.workspace

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class SortOptionsRow(
    private val blocked: Boolean,
    private val colors: ColorScheme,
    private val descending: MutableState<Boolean>,
    private val preferences: SharedPreferences,
    private val account: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
            modifier = Modifier.padding(2.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The Boolean in each pair is the value written to descending, and the string is shown
            // as that option's label.
            val options = listOf(
                false to "最早在前",
                true to "最新在前",
            )
            for ((desc, label) in options) {
                // Exactly one of the two options matches the Boolean, so exactly one is
                // highlighted. Reading descending.value here makes the row recompose after a click
                // changes it.
                val selected = descending.value == desc
                // The selected option gets an opaque surface background and the other stays
                // transparent, which gives a segmented-control look inside the row.
                Surface(
                    onClick = DescendingAction(
                        desc,
                        preferences,
                        account,
                        descending,
                    ),
                    enabled = !blocked,
                    shape = RoundedCornerShape(8.dp),
                    color = if (selected) colors.surface.copy(alpha = 1f) else Color.Transparent,
                    shadowElevation = 0.dp,
                    content = { SortOptionLabel(selected, colors, label)() },
                )
            }
        }
    }
}
