/*
 * Composable content that shows the open-record banner for the given store and refreshes the
 * record list when the banner reports a stop.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.almevio.android.data.model.TimeRecord
import com.almevio.android.utils.TokenManager

import kotlinx.coroutines.CoroutineScope

/**
 * As a composable function type, an instance can be passed wherever a composable slot lambda is
 * expected. It carries every refresh argument, so the call site has nothing to supply for the
 * banner's callback.
 */
internal class RecordBannerContent(
    private val timer: MobileOpenRecordStore,
    private val model: MobileWorkspaceViewModel,
    private val original: MobileTaskRow,
    private val tokens: TokenManager,
    private val scope: CoroutineScope,
    private val recordsBusy: MutableState<Boolean>,
    private val recordGeneration: MutableIntState,
    private val recordPage: MutableIntState,
    private val records: MutableState<List<TimeRecord>>,
    private val recordsMore: MutableState<Boolean>,
    private val recordsLoaded: MutableState<Boolean>,
    private val recordError: MutableState<String?>
) : @Composable () -> Unit {
    /**
     * The override must be marked composable because the implemented function type is composable;
     * without it the banner call inside would not compile.
     */
    @Composable
    override fun invoke() {
        // onStopped re-runs refresh with the captured holders, so the post-stop refresh works on
        // the same list states that RefreshRecords and StartRecording update.
        MobileOpenRecordBanner(
            timer = timer,
            onStopped = {
                refresh(
                    model,
                    original,
                    timer,
                    tokens,
                    scope,
                    recordsBusy,
                    recordGeneration,
                    recordPage,
                    records,
                    recordsMore,
                    recordsLoaded,
                    recordError
                )
            }
        )
    }
}
