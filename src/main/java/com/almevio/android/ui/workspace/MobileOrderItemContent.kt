/*
 * Builds the lazy-list row for one order index, wrapping that order's card content in a
 * PortalCard.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager

internal fun MobileOrderItemContent(
    snapshot: MobilePortalSnapshot?,
    onCheck: (String) -> Unit,
    state: MobilePortalState,
    clipboard: ClipboardManager,
    copied: MutableState<Boolean>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val order = snapshot!!.orders.get(index)
    PortalCard { MobileOrderPortalCard(order, onCheck, state, clipboard, copied)(this) }
}
