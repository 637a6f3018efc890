/*
 * Keeps one shared composable wrapper per block used by the mobile plan screen, so each block is
 * wrapped once and reused rather than rebuilt on every composition. Each property passes a fixed
 * key, false and a block to composableLambdaInstance, then casts the result to the function type
 * callers invoke. All properties initialize together on first access to the object.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Cached composable lambdas for the mobile plan screen; each wraps one of the numbered lambda objects.
@Suppress("PropertyName", "UNCHECKED_CAST")
internal object ComposableSingletonsMobilePlanScreen {
    /**
     * The Function2 form takes the current Composer plus an Int of change flags, which is how a
     * composable lambda without parameters is invoked at runtime; false turns off scope tracking,
     * so the wrapped block stays fixed.
     */
    internal val lambda_1: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1123630863, false, ComposableSingletonsMobilePlanScreen1) as Function2<Composer, Int, Unit>
    /**
     * Property numbers and block numbers diverge: lambda_2 through lambda_9 wrap blocks 8 through
     * 15, and lambda_10 through lambda_15 wrap blocks 2 through 7, so match edits by block name,
     * not by position.
     */
    internal val lambda_2: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1015011844, false, ComposableSingletonsMobilePlanScreen8) as Function2<Composer, Int, Unit>
    internal val lambda_3: Function2<Composer, Int, Unit> =
        composableLambdaInstance(649660211, false, ComposableSingletonsMobilePlanScreen9) as Function2<Composer, Int, Unit>
    /**
     * Function3 puts a RowScope receiver first, so this and the later Function3 properties fit
     * only slots whose content runs inside a Row scope.
     */
    internal val lambda_4: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(846732983, false, ComposableSingletonsMobilePlanScreen10) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_5: Function2<Composer, Int, Unit> =
        composableLambdaInstance(461222404, false, ComposableSingletonsMobilePlanScreen11) as Function2<Composer, Int, Unit>
    internal val lambda_6: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(469889825, false, ComposableSingletonsMobilePlanScreen12) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_7: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(626577853, false, ComposableSingletonsMobilePlanScreen13) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_8: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1789154974, false, ComposableSingletonsMobilePlanScreen14) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_9: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-945961985, false, ComposableSingletonsMobilePlanScreen15) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_10: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1352943044, false, ComposableSingletonsMobilePlanScreen2) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_11: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-858557923, false, ComposableSingletonsMobilePlanScreen3) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_12: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1148088327, false, ComposableSingletonsMobilePlanScreen4) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_13: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1375032697, false, ComposableSingletonsMobilePlanScreen5) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_14: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1108367398, false, ComposableSingletonsMobilePlanScreen6) as Function3<RowScope, Composer, Int, Unit>
    internal val lambda_15: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-703199803, false, ComposableSingletonsMobilePlanScreen7) as Function3<RowScope, Composer, Int, Unit>
}
