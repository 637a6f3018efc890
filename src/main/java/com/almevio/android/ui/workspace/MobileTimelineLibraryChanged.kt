/*
 * Stateless callback that forwards every invocation to MobileLibraryEvents.changed.
 */
package com.almevio.android.ui.workspace

private object MobileTimelineLibraryChanged : () -> Unit {
    override fun invoke() {
        MobileLibraryEvents.changed()
    }
}
