/*
 * Returns a bound reference to the store's retryStatus for use as the click handler.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.Composable

@Composable
            private fun mobileFocusRetryStatus(store: MobileOpenRecordStore): () -> Unit = store::retryStatus
