/*
 * Exception that carries the ranges still unsaved and the count of saved ones, and keeps the
 * original cause.
 */
package com.almevio.android.ui.workspace

class MobilePlanPartialFailure(
    val remaining: List<MobilePlanRange>,
    val completed: Int,
    cause: Throwable,
) : Exception("安排未确认，已保存 $completed 段；剩余时段已保留，请重试。", cause)
