/*
 * Renders the last item of the Me list: a centered, full-width row with a navigation text button
 * and a logout text button separated by a middle dot. The class is itself the composable item
 * content, so the list builder passes an instance to item(content = ...) and Compose calls invoke
 * with the item scope. The logout button shares the confirmLogout state with the confirm and
 * dismiss actions.
 */
package com.almevio.android.ui.me

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.almevio.android.ui.navigation.Screen

/** Bottom row with the navigate and logout buttons, separated by a dot. */
internal class MeContentLogoutButtonsItem(
    private val onNavigate: (Screen) -> Unit,
    private val colors: ColorScheme,
    private val confirmLogout: MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) { with(scope) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // remember keyed on onNavigate keeps one click action across recompositions
                    // and builds a new one only when a different callback is passed in.
                    TextButton(
                        onClick = remember(onNavigate) { OpenAccountSwitcher(onNavigate) },
                        content = { SwitchLoginLabel(colors) },
                    )
                    // A plain dot in the muted onSurfaceVariant color, padded 4dp on each side so
                    // it sits evenly between the two buttons.
                    Text(
                        "·",
                        Modifier.padding(horizontal = 4.dp),
                        color = colors.onSurfaceVariant,
                    )
                    // The click opens the confirm dialog by setting the shared confirmLogout state;
                    // MeContentLogoutConfirmAction and MeContentDismissLogoutAction later reset
                    // that same state to false.
                    TextButton(
                        onClick = remember(confirmLogout) { { ConfirmLogoutAction().invoke(confirmLogout) } },
                        content = { LogoutLabel(colors) },
                    )
                }
    } }
}
