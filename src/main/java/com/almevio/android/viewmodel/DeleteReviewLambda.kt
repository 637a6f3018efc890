/*
 * Singleton () -> Unit whose invoke does nothing; an empty callback.
 */
package com.almevio.android.viewmodel

/**
 * 删除复盘的默认空回调
 */
internal object DeleteReviewLambda : () -> Unit {
    override fun invoke() {}
}
