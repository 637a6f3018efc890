package com.almevio.android.ui.timeline

/** 空 lambda — 用作 [TopControlBar] 的可选回调占位。 */
private object TopControlBarNoOpAction1 : () -> Unit {
    /**
     * This is a stateless object, so every use shares one instance instead of a new lambda.
     */
    override operator fun invoke() {}
}
