package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.almevio.android.ui.theme.primary

@Composable
internal fun RowScope.EditTodoProgressSlider(progress: MutableState<Float>) {
    // Nineteen steps across 0..100 give 21 stops, so the value snaps to multiples of 5 (0, 5, …,
    // 100). Because of remember(progress), the callback instance stays the same until a different
    // state object is passed.
    Slider(
        value = progress.value,
        onValueChange = remember(progress) { EditTodoProgressChange(progress) },
        valueRange = 0f..100f,
        steps = 19,
        modifier = Modifier.width(160.dp),
        colors = SliderDefaults.colors(thumbColor = primary, activeTrackColor = primary),
    )
}
