/*
 * Each invocation passes AGREEMENT to the wrapped page callback.
 */
package com.almevio.android.ui.workspace

internal class AgreementAction(
    private val onPage: (MobilePublicPage) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onPage(MobilePublicPage.AGREEMENT)
    }
}
