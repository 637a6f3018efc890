/*
 * Renders a check-in poster bitmap for a card, using the background value as it stands at call
 * time.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState

private suspend fun renderPoster(
        context: Context,
        card: MobileCheckinCard,
        background: MutableState<String>
): Bitmap = MobileCheckinPoster.render(context, background.value, card)
