package com.almevio.android.ui.me

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.almevio.android.ui.navigation.Screen
import com.almevio.android.ui.workspace.LifetimeBlackGoldCrownCard

/** Lifetime member badge; the lifetime code is expected to be set when this item is shown. */
internal fun MeLifetimeBadgeItem(
    state: MeState,
    onNavigate: Function1<Screen, Unit>,
    lifetimeCode: MutableState<String>,
): @Composable LazyItemScope.() -> Unit = {
    LifetimeBlackGoldCrownCard(
        code = lifetimeCode.value,
        nickname = state.user?.getDisplayName() ?: "",
        onClick = remember(onNavigate) { MeLifetimeCardClick(onNavigate) },
    )
}
