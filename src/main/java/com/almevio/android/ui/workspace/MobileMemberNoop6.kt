package com.almevio.android.ui.workspace

/**
 * A private no-op Function0 that returns Unit and keeps no state.
 */
private object MobileMemberNoop6 : Function0<Unit> { override fun invoke() = Unit }
