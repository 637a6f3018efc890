/*
 * Page callback that ignores the requested public page and does nothing.
 */
package com.almevio.android.ui.login

import com.almevio.android.ui.workspace.MobilePublicPage

private object EntryAgreementPageNoOp : (MobilePublicPage) -> Unit {
    override fun invoke(it: MobilePublicPage) = Unit
}
