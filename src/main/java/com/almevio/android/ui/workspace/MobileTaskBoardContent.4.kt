package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

// State accessors used by the todo card.

internal fun MobileTodoCardLambda19(state: MutableState<Boolean>): Boolean = state.value

/**
 * Writes the same kind of Boolean state that `MobileTodoCardLambda19` reads.
 */
internal fun MobileTodoCardLambda20(
    state: MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}

private fun MobileTodoCardLambda22(state: MutableState<Boolean>): Boolean = state.value

internal fun MobileTodoCardLambda23(
    state: MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}

/**
 * Reads `floatValue`, which returns a primitive Float without boxing.
 */
internal fun MobileTodoCardLambda25(state: MutableFloatState): Float = state.floatValue

// Tappable circular checkbox; filled with the given color and showing a check mark when done.
@Composable
internal fun MiniTaskCheck(
    done: Boolean,
    enabled: Boolean,
    title: String,
    color: Color,
    onToggle: () -> Unit
) {
    // The 44dp toggleable box is the touch target. Its `onValueChange` ignores the proposed value
    // and only calls `onToggle`. The accessibility label joins a fixed prefix with the title.
    Box(
        modifier = Modifier
            .size(44.dp)
            .toggleable(
                value = done,
                enabled = enabled,
                role = Role.Checkbox,
                onValueChange = { onToggle() }
            )
            .semantics(mergeDescendants = false) { contentDescription = "完成 $title" },
        contentAlignment = Alignment.Center
    ) {
        // The border is always drawn in `color`, so an undone task shows an empty ring and a done
        // task a filled disc.
        Surface(
            modifier = Modifier.size(miniDp(44)),
            shape = CircleShape,
            color = if (done) color else Color.Transparent,
            border = BorderStroke(2.dp, color)
        ) {
            // The check mark appears only when `done`, tinted white to stand out on the colored
            // fill.
            if (done) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(Icons.Outlined.Check, null, Modifier.size(miniDp(26)), tint = Color.White)
                }
            }
        }
    }
}
