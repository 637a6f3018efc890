/*
 * Fills a dropdown menu with one item per entry in MobileImprintRules.levels; tapping an item
 * reports its level through onLevelChange and then closes the menu by clearing levelMenu.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class LevelMenuContent(
    private val levelMenu: MutableState<Boolean>,
    private val onLevelChange: (Int) -> Unit,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // Each entry is split into level and label, and each item's click lambda is remembered, so
        // recomposition reuses it until levelMenu, onLevelChange or level changes.
        MobileImprintRules.levels.forEach { (level, label) ->
            DropdownMenuItem(
                text         = { Text(label) },
                onClick      = remember(levelMenu, onLevelChange, level) {
                    {
                        onLevelChange(level)
                        levelMenu.value = false
                    }
                },
            )
        }
    }
}
