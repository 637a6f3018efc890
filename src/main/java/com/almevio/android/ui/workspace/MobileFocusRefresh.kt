/*
 * Produces a click handler that asks the store to refresh.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.Composable

@Composable
private fun mobileFocusRefresh(
    store: MobileOpenRecordStore,
): () -> Unit = { store.refresh() }
