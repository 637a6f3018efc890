package com.almevio.android.ui.timeline

/** 空 lambda — 用作 [TopControlBar] 的可选回调占位。 */
private object TopControlBarNoOpAction4 : () -> Unit {
    /**
     * This is a stateless object, so passing it never creates a new lambda instance.
     */
    override operator fun invoke() {}
}
