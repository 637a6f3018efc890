package com.almevio.android.ui.workspace

/**
 * Another stateless no-op () -> Unit callback that does nothing when invoked.
 */
private object MobileMemberNoop3 : Function0<Unit> { override fun invoke() = Unit }
