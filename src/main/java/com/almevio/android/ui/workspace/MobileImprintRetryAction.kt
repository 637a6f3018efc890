/*
 * Forwards each call unchanged to the onRetry callback given at construction.
 */
package com.almevio.android.ui.workspace

internal class MobileImprintRetryAction(
        private val onRetry: () -> Unit
) : Function0<Unit> {
        override fun invoke() {
                onRetry()
        }
}
