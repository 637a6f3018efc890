/*
 * Supplies the view model's current, possibly null, session token on each call.
 */
package com.almevio.android.ui.workspace

private class CreateTokenSource(
    private val model: MobileWorkspaceViewModel,
) : () -> String? {
    override fun invoke(): String? = model.tokens.token
}
