package com.almevio.android.ui.analytics

// No-op action used as a default by the period selector.
internal object PeriodSelectorEmptyAction : () -> Unit {
    /**
     * Declared as an object, so every default use shares one instance.
     */
    override fun invoke() {}
}
