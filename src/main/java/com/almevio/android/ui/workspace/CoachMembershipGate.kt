/*
 * Dismisses the current panel first, then opens the membership flow, always in that order.
 */
package com.almevio.android.ui.workspace

internal class CoachMembershipGate(
    private val onDismiss: () -> Unit,
    private val onMembership: () -> Unit,
) {
    operator fun invoke(): Unit {
                        onDismiss()
                        onMembership()
    }

}
