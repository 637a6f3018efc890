/*
 * A no-op string callback that ignores its value and returns Unit.
 */
package com.almevio.android.ui.workspace

private object MobileMemberTextNoop : Function1<String, Unit> { override fun invoke(value: String) = Unit }
