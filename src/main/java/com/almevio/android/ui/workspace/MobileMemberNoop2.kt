package com.almevio.android.ui.workspace

/**
 * A no-op zero-argument callback for places that require a () -> Unit.
 */
private object MobileMemberNoop2 : Function0<Unit> { override fun invoke() = Unit }
