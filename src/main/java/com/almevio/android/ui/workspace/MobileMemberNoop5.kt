package com.almevio.android.ui.workspace

/**
 * An empty () -> Unit callback object that ignores every call made to it.
 */
private object MobileMemberNoop5 : Function0<Unit> { override fun invoke() = Unit }
