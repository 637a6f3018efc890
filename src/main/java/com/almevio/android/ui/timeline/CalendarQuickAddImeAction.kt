/*
 * Keyboard IME action callback that ignores the key press and does nothing.
 */
package com.almevio.android.ui.timeline

import androidx.compose.foundation.text.KeyboardActionScope

private object CalendarQuickAddImeAction : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {}
}
