/*
 * Builds the heading row of a lazy list: a title that takes the spare width, an export chip shown
 * only in modernMini mode, and a two-option switch between list and board views. The shared
 * MutableState objects are passed unchanged to separate click actions, so the list and this row
 * read the same boardState and exportOpenState. Reading boardState.value during composition
 * subscribes the row to it, so any change recomposes the selectors with the new highlight.
 */
package com.almevio.android.ui.workspace

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class TopRowContent(
    private val colors: ColorScheme,
    private val modernMini: Boolean,
    private val exportOpenState: MutableState<Boolean>,
    private val boardState: MutableState<Boolean>,
    private val preferences: SharedPreferences,
    private val account: String,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(receiver: LazyItemScope) {
        Row(
            Modifier.fillMaxWidth().padding(top = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title all width left over, which pushes the export chip and the
            // selectors to the row's end.
            Text("更早的印记", Modifier.weight(1f), fontWeight = FontWeight.Bold, fontSize = 16.sp, color = colors.onSurface)
            if (modernMini) {
                // remember keyed on the state object keeps one toggle action across
                // recompositions; a new action is built only when a different state object is
                // passed in.
                Surface(
                    onClick = remember(exportOpenState) { ExportToggleAction(exportOpenState) },
                    modifier = Modifier.padding(end = 8.dp),
                    shape = RoundedCornerShape(999.dp),
                    color = colors.primary.copy(alpha = 0.10f),
                    content = ExportContent(colors),
                )
            }
            // List / board view mode switch
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                listOf(false to "列表", true to "看板").forEach { (value, label) ->
                    val selected = boardState.value == value
                    // Only the option whose value equals boardState.value is selected. For
                    // example, with boardState true the second chip gets primary at 0.14 alpha and
                    // the first gets onSurface at 0.05.
                    Surface(
                        onClick = OpenViewMode(
                            value = value,
                            preferences = preferences,
                            account = account,
                            boardState = boardState,
                        ),
                        shape = RoundedCornerShape(12.dp),
                        color = (if (selected) colors.primary else colors.onSurface)
                            .copy(alpha = if (selected) 0.14f else 0.05f),
                        content = SelectorLabel(selected, colors, label),
                    )
                }
            }
        }
    }
}
