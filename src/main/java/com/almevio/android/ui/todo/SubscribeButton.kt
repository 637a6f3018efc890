/*
 * Purple text button that runs OpenSubscriptionAction on tap, which closes the VIP dialog and
 * opens the subscription page. The action is rebuilt on every recomposition rather than
 * remembered.
 */
package com.almevio.android.ui.todo

import android.content.Context
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SubscribeButton(
    private val context: Context,
    private val showVipDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
    TextButton(
        onClick = OpenSubscriptionAction(context, showVipDialog),
        content = {
            androidx.compose.material3.Text(
                "\u8d2d\u4e70",
                color = androidx.compose.ui.graphics.Color(0xFF7C4DFF)
            )
        }
    )
    }
}
