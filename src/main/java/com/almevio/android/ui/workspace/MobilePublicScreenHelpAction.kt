/*
 * Each invocation passes HELP to the wrapped page callback.
 */
package com.almevio.android.ui.workspace

internal class HelpAction(
    private val onPage: (MobilePublicPage) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onPage(MobilePublicPage.HELP)
    }
}
