/*
 * Adapts a fixed set of record-loading state holders into a no-argument callback, so a UI event
 * can reload records without knowing loadRecords' parameter list; the holders are shared with
 * every other owner of the same state objects.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.utils.TokenManager
import kotlinx.coroutines.CoroutineScope

internal class LoadRecordsRefreshAction(
  private val tokens: TokenManager,
  private val original: MobileTaskRow?,
  private val scope: CoroutineScope,
  private val recordsBusy: MutableState<Boolean>,
  private val recordGeneration: MutableIntState,
  private val recordPage: MutableIntState,
  private val records: MutableState<List<TimeRecord>>,
  private val recordsMore: MutableState<Boolean>,
  private val recordsLoaded: MutableState<Boolean>,
  private val recordError: MutableState<String>,
) : () -> Unit {
  override fun invoke() {
    // Passes every captured holder in constructor order and fixes the final flag to true.
    loadRecords(tokens, original, scope, recordsBusy, recordGeneration, recordPage, records, recordsMore, recordsLoaded, recordError, true)
  }
}
