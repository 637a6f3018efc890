/*
 * Wraps a callback as a no-argument function that forwards each invocation.
 */
package com.almevio.android.ui.workspace

private class OpenMemberAction(
    private val openMember: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        openMember()
    }
}
