/*
 * Shows the daily review for a navigation destination using the DailyReviewViewModel supplied at
 * construction, so every recomposition reads the same model instance. The only navigation it
 * offers is back, which pops the current entry from the shared controller.
 */
package com.almevio.android.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.almevio.android.ui.review.DailyReviewScreen
import com.almevio.android.viewmodel.DailyReviewViewModel

internal class DailyReviewComposable(
    private val dailyReviewViewModel: DailyReviewViewModel,
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        DailyReviewScreen(
            viewModel = dailyReviewViewModel,
            onNavigateBack = { navController.popBackStack() }
        )
    }
}
