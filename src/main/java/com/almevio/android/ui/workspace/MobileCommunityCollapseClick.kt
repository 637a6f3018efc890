/*
 * Wraps onAction as a no-argument callback that reports "collapse" with no row.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject

internal class MobileCommunityCollapseClick(
    private val onAction: (String, JsonObject?) -> Unit,
) : Function0<Unit> {
    override fun invoke() = onAction("collapse", null)
}
