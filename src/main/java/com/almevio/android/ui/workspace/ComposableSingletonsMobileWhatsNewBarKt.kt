/*
 * Keeps one composable lambda with a RowScope receiver, built once from a singleton block so every
 * caller reuses the same instance.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Holds the cached composable lambda used by the mobile "what's new" bar.
 */
object `ComposableSingletons$MobileWhatsNewBarKt` {
    /**
     * The cast lets callers invoke it directly with a RowScope, a Composer and an Int.
     */
    @Suppress("UNCHECKED_CAST")
    internal val lambda_1: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            990692778,
            false,
            `ComposableSingletons$MobileWhatsNewBarKt$1`.INSTANCE
        ) as Function3<RowScope, Composer, Int, Unit>
}
