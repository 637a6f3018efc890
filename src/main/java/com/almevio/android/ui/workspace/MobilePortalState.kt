/*
 * Immutable state value, updated by copying it with changed fields.
 */
package com.almevio.android.ui.workspace

/**
 * Defaults give the starting state: no snapshot, not loaded, idle, no error.
 */
data class MobilePortalState(
    val snapshot: MobilePortalSnapshot? = null,
    val loaded: Boolean = false,
    val busy: Boolean = false,
    val error: String? = null,
)
