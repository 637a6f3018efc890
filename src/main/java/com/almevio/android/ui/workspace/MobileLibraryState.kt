/*
 * UI state wrapping an optional snapshot with load, busy and error status.
 */
package com.almevio.android.ui.workspace

data class MobileLibraryState(
    val snapshot: MobileLibrarySnapshot? = null,
    val loaded: Boolean = false,
    val loading: Boolean = false,
    val busy: Boolean = false,
    val saving: Boolean = false,
    val error: String? = null,
) {
    val archived: List<String> get() = snapshot?.account?.archived.orEmpty()
}
