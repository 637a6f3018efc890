/*
 * A callable object that sends the CHANGELOG page to onPage whenever invoked.
 */
package com.almevio.android.ui.workspace

internal class MobilePublicScreenChangelogAction(private val onPage: (MobilePublicPage) -> Unit) : () -> Unit {
    override fun invoke() {
        onPage(MobilePublicPage.CHANGELOG)
    }
}
