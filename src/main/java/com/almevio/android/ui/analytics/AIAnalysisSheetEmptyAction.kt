/*
 * A shared do-nothing callback for places needing a () -> Unit.
 */
package com.almevio.android.ui.analytics

/** 空操作。 */
private object AIAnalysisSheetEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
