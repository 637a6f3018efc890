package com.almevio.android.ui.workspace

/**
 * A singleton no-op callback whose invoke returns Unit without side effects.
 */
private object MobileMemberNoop4 : Function0<Unit> { override fun invoke() = Unit }
