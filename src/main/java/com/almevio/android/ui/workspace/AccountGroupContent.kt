/*
 * Renders the account preference group as lazy-list item content. It shows nickname and membership
 * from the shared state, and each row's tap sends its screen to onNavigate.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.almevio.android.ui.navigation.Screen

internal class AccountGroupContent(
    private val state: MobileLibraryState,
    private val onNavigate: (Screen) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        PreferenceGroup("账户") {
            // Until state.loaded is true a placeholder shows. After that, a null snapshot, account
            // or nickname shows as an empty string.
            val nickname = if (state.loaded) state.snapshot?.account?.nickname.orEmpty() else "未更新"
            PreferenceRow("个人资料", nickname) { onNavigate(Screen.ProfileEdit) }
            // This fallback ignores the loaded flag and applies whenever membership is null.
            val membership = state.snapshot?.membership ?: "权益未更新"
            PreferenceRow("会员与订阅", membership) { onNavigate(Screen.VipSubscription) }
            PreferenceRow("切换账号") { onNavigate(Screen.AccountSwitcher) }
        }
    }
}
