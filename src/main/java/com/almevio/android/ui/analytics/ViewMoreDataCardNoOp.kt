package com.almevio.android.ui.analytics

/**
 * Shared singleton callable whose invoke does nothing, usable wherever a () -> Unit is required.
 */
internal object ViewMoreDataCardNoOp : () -> Unit {
    override fun invoke() {}
}
