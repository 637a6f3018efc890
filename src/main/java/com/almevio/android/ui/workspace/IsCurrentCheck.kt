/*
 * Boolean callback that reports whether the engine, which may be null, is current.
 */
package com.almevio.android.ui.workspace

private class IsCurrentCheck(private val engine: MobileCheckinCloudEngine?) : () -> Boolean {
        override fun invoke(): Boolean = engine.isCurrent()
}
