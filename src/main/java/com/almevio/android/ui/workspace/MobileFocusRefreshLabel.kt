/*
 * Supplies the refresh-and-check button's label as RowScope content tinted with ink, for a
 * Material button slot.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
            private fun mobileFocusRefreshLabel(ink: Color): @Composable RowScope.() -> Unit = {
                Text("刷新核对", color = ink)
            }
