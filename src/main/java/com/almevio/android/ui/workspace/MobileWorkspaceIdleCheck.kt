/*
 * Reports the workspace idle only when no row is busy and no creation is running.
 */
package com.almevio.android.ui.workspace

internal suspend fun isWorkspaceIdle(state: MobileTasksState): Boolean =
    state.busy.isEmpty() && !state.creating
