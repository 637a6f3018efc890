package com.almevio.android.ui.timeline

/** 空 lambda — 用作 [TopControlBar] 的可选回调占位。 */
private object TopControlBarNoOpAction3 : () -> Unit {
    /**
     * It holds no state, so each use shares this single instance rather than a fresh lambda.
     */
    override operator fun invoke() {}
}
