/*
 * Reports whether the captured token is non-blank and is still the view model's current token.
 */
package com.almevio.android.ui.workspace

internal class FamilyTokenCheck(private val token: String, private val model: MobileWorkspaceViewModel) : () -> Boolean {
    override fun invoke(): Boolean = token.isNotBlank() && token == model.tokens.token
}
