/*
 * A singleton callback that accepts the permission result and does nothing with it.
 */
package com.almevio.android.ui.workspace

/** 忽略通知权限请求的结果。 */
private object PermissionResultIgnored : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) = Unit
}
