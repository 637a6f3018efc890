/*
 * Private singleton zero-argument callback whose invocation does nothing at all.
 */
package com.almevio.android.ui.review

private object DailyReviewTopBarNoOp : () -> Unit {
    override fun invoke() {
    }
}
