/*
 * Holds a context and, when invoked, shows a fixed message as a long toast.
 */
package com.almevio.android.ui.home.components

import android.content.Context
import android.widget.Toast

private class ShowAiUnavailableToastAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        Toast.makeText(context, "该版本 AI 功能还在审核中，预计下个版本上线", Toast.LENGTH_LONG).show()
    }
}
