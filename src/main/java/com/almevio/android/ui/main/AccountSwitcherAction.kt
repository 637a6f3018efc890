/*
 * Runs after the account switcher has swapped the stored token and user: the activity is
 * recreated, so the main screen starts again on Home and every screen loads for the new account.
 */
package com.almevio.android.ui.main

import android.app.Activity
import android.content.Context

internal class AccountSwitcherAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        (context as? Activity)?.recreate()
    }
}
