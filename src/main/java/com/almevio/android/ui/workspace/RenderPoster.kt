/*
 * Renders a check-in poster bitmap for a card, using the background value as it stands at call
 * time.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import android.graphics.Bitmap

internal suspend fun renderCheckinPoster(
        context: Context,
        card: MobileCheckinCard,
        background: String
): Bitmap = MobileCheckinPoster.render(context, background, card)
