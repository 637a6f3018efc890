/*
 * Fills a lazy list with one full-width button for each pair in MobilePortalRules.zones, labelled
 * with the pair's second value. A click calls onProfile with a null name and the pair's first
 * value, and its completion callback hides the list through the shared zones flag.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal class MobileAccountContentLambda19_1(
    private val state: MobilePortalState,
    private val onProfile: Function3<String?, String?, Function0<Unit>, Unit>,
    private val zones: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    public override fun invoke(scope: LazyListScope) {
        // One button per time zone; picking one saves it and closes the list
        scope.items(MobilePortalRules.zones.size) { index ->
            val zone: Pair<String, String> = MobilePortalRules.zones[index]
            // The enabled check is loaded && !busy: with loaded true and busy true, every button
            // is disabled, so no new save can start.
            TextButton(
              onClick = { onProfile(null, zone.first, { zones.value = false }) },
              modifier = Modifier.fillMaxWidth(),
              enabled = state.loaded && state.busy.not(),
              content = {
                Text(
                  text = zone.second,
                  modifier = Modifier.fillMaxWidth(),
                )
              },
            )
        }
    }
}
