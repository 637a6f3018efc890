/*
 * Empty () -> Unit singleton; invoking it has no effect whatsoever.
 */
package com.almevio.android.viewmodel

/**
 * 保存AI总结的默认空回调
 */
internal object SaveAiSummaryLambda : () -> Unit {
    override fun invoke() {}
}
