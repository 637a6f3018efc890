/*
 * Semantics block for the agreement link text that carries the same fixed description as the
 * checkbox, so screen readers announce both alike.
 */
package com.almevio.android.ui.login

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal object EntryAgreementLinkDescription : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = "我已阅读并同意"
    }
}
