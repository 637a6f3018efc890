/*
 * Produces a reset click handler over the shared done and due flags and the store.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Both flags are captured MutableStates, so clearing them is seen by every composable that reads
 * them.
 */
@Composable
            private fun mobileFocusReset(store: MobileOpenRecordStore, done: MutableState<Boolean>, due: MutableState<Boolean>): () -> Unit = {
                done.value = false
                due.value = false
                // Start over: clear both flags and re-read the record.
                store.refresh()
            }
