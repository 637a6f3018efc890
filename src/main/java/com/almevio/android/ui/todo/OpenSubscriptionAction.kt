/*
 * Hides the VIP dialog, then opens the subscription page in whatever activity handles a view
 * intent for that web address. The flag is cleared before the launch.
 */
package com.almevio.android.ui.todo

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState

internal class OpenSubscriptionAction(
    private val context: Context,
    private val showVipDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
    showVipDialog.value = false
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://focus-app.example/#/subscription"))
    context.startActivity(intent)
    }
}
