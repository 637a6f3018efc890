/*
 * Supplies the sounds-and-feedback preview label as plain composable content rather than RowScope
 * content, so it can sit in a slot outside a button row.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The text is 13sp with 14dp horizontal and 8dp vertical padding, which gives compact spacing
 * around the label.
 */
@Composable
                        private fun mobileFocusSoundsLabel(ink: Color): @Composable () -> Unit = {
                            Text(
                                "声音与反馈 · 试听",
                                color = ink,
                                fontSize = 13.sp,
                                modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                            )
                        }
