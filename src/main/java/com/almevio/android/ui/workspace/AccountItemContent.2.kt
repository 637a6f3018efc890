/*
 * Wraps the account rows in a full-width surface with 18dp rounded corners and a 0.5dp outline at
 * 55% alpha. Every account value and shared state is passed unchanged to `AccountSurfaceContent`.
 * `invoke` takes the `LazyItemScope` of the list item it is drawn in.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class AccountItemContent(
    private val colors: ColorScheme,
    private val info: MobileAccountInfo,
    private val state: MobilePortalState,
    private val nameState: MutableState<String>,
    private val editingState: MutableState<Boolean>,
    private val zonesState: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            color = colors.surface.copy(alpha = 1.0f),
            border = BorderStroke(0.5.dp, colors.outlineVariant.copy(alpha = 0.55f)),
        ) {
            // `colors` goes into the fifth constructor slot, `scheme`. The inner content holds
            // only these constructor values, so building it again on each recomposition loses no
            // state.
            AccountSurfaceContent(info, state, nameState, editingState, colors, zonesState)()
        }
    }
}
