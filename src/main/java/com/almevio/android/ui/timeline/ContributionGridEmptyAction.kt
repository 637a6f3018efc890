/*
 * A reusable no-op callback for places that need a () -> Unit.
 */
package com.almevio.android.ui.timeline

internal object ContributionGridEmptyAction : () -> kotlin.Unit {
    override fun invoke() {
    }
}
