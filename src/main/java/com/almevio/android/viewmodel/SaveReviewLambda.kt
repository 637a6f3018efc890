/*
 * Singleton () -> Unit whose invoke is empty and does nothing.
 */
package com.almevio.android.viewmodel

/**
 * 保存复盘的默认空回调
 */
internal object SaveReviewLambda : () -> Unit {
    override fun invoke() {}
}
