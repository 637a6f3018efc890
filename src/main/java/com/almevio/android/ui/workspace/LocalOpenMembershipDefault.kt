/*
 * Always returns a null callback, so callers find no handler set. Beside it, the composition local
 * that opens the membership page (moved here from MobileTagAdvisorSheet.kt, which is still out).
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.staticCompositionLocalOf

private object LocalOpenMembershipDefault : () -> (() -> Unit)? {
    override fun invoke(): (() -> Unit)? = null
}

/**
 * Screens composed without a provider get a lambda that does nothing, so invoking it never crashes
 * even when no membership screen is wired up.
 */
val LocalOpenMembership = staticCompositionLocalOf<() -> Unit> { {} }
