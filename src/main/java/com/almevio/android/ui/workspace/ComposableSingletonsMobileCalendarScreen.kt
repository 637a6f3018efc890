/*
 * Holds six composable lambdas that are each created once, when the object is first used, and then
 * reused as the same instance on every access. None of them has to be rebuilt when the screen
 * recomposes. Each one wraps its own block under a fixed key.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambda instances used by the calendar screen.
internal object `ComposableSingletons$MobileCalendarScreenKt` {
    /**
     * composableLambdaInstance returns a ComposableLambda, which is cast to a plain function of
     * the Composer and an Int flags value. With tracked = false, the instance does not record
     * recompose scopes for later invalidation.
     */
    internal val lambda_1: (Composer, Int) -> Unit = composableLambdaInstance(
        key = -1523005250,
        tracked = false,
        block = ComposableSingletonsMobileCalendarScreen1
    ) as (Composer, Int) -> Unit

    internal val lambda_2: (Composer, Int) -> Unit = composableLambdaInstance(
        key = 1198682653,
        tracked = false,
        block = ComposableSingletonsMobileCalendarScreen2
    ) as (Composer, Int) -> Unit

    internal val lambda_3: (Composer, Int) -> Unit = composableLambdaInstance(
        key = 1309847916,
        tracked = false,
        block = ComposableSingletonsMobileCalendarScreen3
    ) as (Composer, Int) -> Unit

    internal val lambda_4: (Composer, Int) -> Unit = composableLambdaInstance(
        key = -524794283,
        tracked = false,
        block = ComposableSingletonsMobileCalendarScreen4
    ) as (Composer, Int) -> Unit

    internal val lambda_5: (Composer, Int) -> Unit = composableLambdaInstance(
        key = 2124732802,
        tracked = false,
        block = ComposableSingletonsMobileCalendarScreen5
    ) as (Composer, Int) -> Unit

    /**
     * Unlike the other five, this lambda takes a LazyItemScope first, so it matches the item
     * content of a lazy list.
     */
    internal val lambda_6: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(
        key = 1458239847,
        tracked = false,
        block = ComposableSingletonsMobileCalendarScreen6
    ) as (LazyItemScope, Composer, Int) -> Unit
}
