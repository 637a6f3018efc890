/*
 * A function object whose invoke does nothing, usable as an empty callback.
 */
package com.almevio.android.ui.timeline

private object TimeBlockNoOp1 : () -> Unit {
    override fun invoke() = Unit
}
