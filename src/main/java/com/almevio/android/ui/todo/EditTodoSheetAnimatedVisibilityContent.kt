/*
 * Supplies the body of an AnimatedVisibility block as a class implementing the composable
 * receiver-lambda type, wrapping an EditFormCard in 12 dp horizontal padding and handing it the
 * three state holders.
 */
package com.almevio.android.ui.todo

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class EditTodoSheetAnimatedVisibilityContent(
    private val progress: MutableState<Float>,
    private val estimatedTime: MutableState<Double>,
    private val scheduledTime: MutableState<String>,
) : @Composable AnimatedVisibilityScope.() -> Unit {

    @Composable
    override fun AnimatedVisibilityScope.invoke() {
        EditFormCard(
            modifier = Modifier.padding(horizontal = 12.dp),
            content = EditFormCardContent(
                progress = progress,
                estimatedTime = estimatedTime,
                scheduledTime = scheduledTime,
            ),
        )
    }
}
