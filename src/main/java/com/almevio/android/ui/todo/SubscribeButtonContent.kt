/*
 * Renders a text button that closes the dialog tracked by showVIPSkinDialog and then opens the
 * subscription web page through a view intent.
 */
package com.almevio.android.ui.todo

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class SubscribeButtonContent(
    private val context: Context,
    private val showVIPSkinDialog: MutableState<Boolean>
) {
    @Composable
    fun Content() {
        // The flag is cleared before startActivity, so the dialog still closes if no activity can
        // handle the intent and the call throws.
        TextButton(onClick = {
            showVIPSkinDialog.value = false
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/#/subscription"))
            context.startActivity(intent)
        }) { androidx.compose.material3.Text("去订阅") }
    }

}
