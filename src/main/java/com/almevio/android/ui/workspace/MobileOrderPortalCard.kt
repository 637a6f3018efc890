/*
 * Renders one order's details inside a card column: plan name, amount, label and creation time,
 * and the order id, plus a button that copies the id to the clipboard. Pending orders also get a
 * check button that passes the id to onCheck.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

internal class MobileOrderPortalCard(
  private val order: MobilePortalOrder,
  private val onCheck: (String) -> Unit,
  private val state: MobilePortalState,
  private val clipboard: ClipboardManager,
  private val copiedState: MutableState<Boolean>,
) {
  @Composable
  operator fun invoke(cardScope: ColumnScope) {
    Text(
      text = MobilePortalRules.planName(order.plan),
      style = MaterialTheme.typography.titleMedium,
    )
    // Shows the server-side order amount after a yuan sign, with order.amount interpolated as is.
    Text(text = "服务端订单金额 ¥${order.amount}")
    Text(text = "${order.label} · ${order.created}")
    Text(text = order.id)
    TextButton(
      onClick = {
        clipboard.setText(AnnotatedString(order.id))
        copiedState.value = true
      },
      content = { ComposableSingletonsMobilePortalScreens11() },
    )
    if (order.pending) {
      TextButton(
        onClick = { onCheck(order.id) },
        enabled = state.loaded && !state.busy,
        content = { ComposableSingletonsMobilePortalScreens13() },
      )
    }
  }
}
