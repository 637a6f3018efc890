/*
 * Invokes the triple's third element; its two strings are not read here.
 */
package com.almevio.android.ui.workspace

internal class RunNextAction(
    private val next: Triple<String, String, () -> Unit>
) : () -> Unit {
    override fun invoke() {
        next.third()
    }
}
