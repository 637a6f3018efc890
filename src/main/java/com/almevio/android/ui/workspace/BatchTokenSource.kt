/*
 * Gives batch creation the view model's session token, read anew on each call.
 */
package com.almevio.android.ui.workspace

internal class BatchTokenSource(
    private val model: MobileWorkspaceViewModel,
) : () -> String? {
    override fun invoke(): String? = model.tokens.token
}
