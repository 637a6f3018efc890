/*
 * A composable function object that serves as button row content and draws the clear-reminder
 * text. It keeps the ColorScheme as a field so the text can use the scheme's error colour and a
 * miniSp size.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** “清除提醒”按钮的文字。 */
        private class ClearRemindLabel(
            private val scheme: ColorScheme
        ) : @Composable (RowScope) -> Unit {
            @Composable
            override fun invoke(rowScope: RowScope) {
                Text(
                    text = "清除提醒",
                    color = scheme.error,
                    fontSize = miniSp(23)
                )
            }
        }
