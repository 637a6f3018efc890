/*
 * Puts a text button into a lazy list as one item. Tapping it calls the callback given at
 * construction, and FeedbackButtonContent draws its label.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import kotlin.jvm.internal.Lambda

internal class FeedbackButtonLambda(
    private val onFeedback: () -> Unit,
) : Lambda<Unit>(3), Function3<LazyItemScope, Composer?, Int, Unit> {
    @Composable
    override fun invoke(
        `$this$item`: LazyItemScope,
        `$composer`: Composer?,
        `$changed`: Int
    ) {
        // The callback is passed straight to onClick, so each tap calls it once.
        TextButton(
            onClick = onFeedback
        ) {
            FeedbackButtonContent()
        }
    }
}
