package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class DayCellItem(
    private val cells: List<MobileMonthCell>,
    private val month: MutableState<String>,
    private val selected: MutableState<String>,
    private val today: String,
    private val monthState: State<MobileRangeState>,
    private val todoDays: Set<String>,
    private val recordDays: Set<String>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The 18 dp corner radius and the thin 0.5 dp light-grey border give the card its outline.
        // A 2 dp shadow raises it, and tonal elevation stays at zero.
        val cellShape = RoundedCornerShape(18.dp)
        val cellBorder = BorderStroke(0.5.dp, Color(0xFFE5E7EB))
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = cellShape,
            color = Color.White,
            tonalElevation = 0.dp,
            shadowElevation = 2.dp,
            border = cellBorder,
            content = DayCellContent(
                cells = cells,
                month = month,
                selected = selected,
                today = today,
                monthState = monthState,
                todoDays = todoDays,
                recordDays = recordDays,
            ),
        )
    }
}
