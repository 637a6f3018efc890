/*
 * Each invocation forwards SUPPORT to the captured onPage callback.
 */
package com.almevio.android.ui.workspace

internal class MobilePublicScreenSupportAction(private val onPage: (MobilePublicPage) -> Unit) : () -> Unit {
    override fun invoke() {
        onPage(MobilePublicPage.SUPPORT)
    }
}
