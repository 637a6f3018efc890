/*
 * Failure whose message says whether the rollback was confirmed complete.
 */
package com.almevio.android.ui.workspace

internal class MobileTodoFamilyFailure(val uncertain: Boolean, cause: Throwable) : Exception(
    if (uncertain) "部分保存未确认，请刷新核对后重试" else "保存未完成，原安排已恢复，请重试",
    cause
)
