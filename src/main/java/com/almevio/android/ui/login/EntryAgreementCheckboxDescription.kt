/*
 * Semantics block that labels the agreement checkbox for accessibility services with a fixed
 * read-and-agree description, whatever text is visible.
 */
package com.almevio.android.ui.login

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal object EntryAgreementCheckboxDescription : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = "我已阅读并同意"
    }
}
