/*
 * Puts a fixed website address on the clipboard as plain AnnotatedString text, then sets copiedWeb
 * to true so readers of that state see the copy.
 */
package com.almevio.android.ui.me

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

internal class CopyWebsiteLink(private val clipboard: ClipboardManager, private val copiedWeb: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        clipboard.setText(AnnotatedString("https://website.example"))
        copiedWeb.value = true
    }
}
