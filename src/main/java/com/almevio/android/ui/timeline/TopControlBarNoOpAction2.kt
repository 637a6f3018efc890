package com.almevio.android.ui.timeline

/** 空 lambda — 用作 [TopControlBar] 的可选回调占位。 */
private object TopControlBarNoOpAction2 : () -> Unit {
    /**
     * It holds no state, so each use shares this single instance and allocates nothing.
     */
    override operator fun invoke() {}
}
