/*
 * Supplies one lazy-list item as a three-argument function object. The list calls invoke with its
 * item scope, composer and change flags, and invoke draws a full-width white card with rounded
 * corners, a thin border and a slight shadow. PublicCardBody fills the card and receives the
 * version string and both callbacks unchanged.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Lambda

internal class MobilePublicCardLambda(
    private val version: String,
    private val onPage: (MobilePublicPage) -> Unit,
    private val onNative: () -> Unit,
) : Lambda<Unit>(3), Function3<LazyItemScope, Composer?, Int, Unit> {
    @Composable
    override fun invoke(
        `$this$item`: LazyItemScope,
        `$composer`: Composer?,
        `$changed`: Int
    ) {
        // Because the card fills the width, its side margins come from the enclosing list, not
        // from this card.
        androidx.compose.material3.Surface(
            modifier = Modifier
                .fillMaxWidth()
                ,
            shape = RoundedCornerShape(18.dp),
            color = Color.White,
            border = BorderStroke(0.5.dp, PubBorder),
            shadowElevation = 1.5.dp,
        ) { PublicCardBody(version, onPage, onNative) }
    }
}
