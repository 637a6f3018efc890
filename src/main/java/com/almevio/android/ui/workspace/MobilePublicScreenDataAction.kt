/*
 * Each invocation passes DATA to the wrapped page callback.
 */
package com.almevio.android.ui.workspace

internal class DataAction(
    private val onPage: (MobilePublicPage) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onPage(MobilePublicPage.DATA)
    }
}
