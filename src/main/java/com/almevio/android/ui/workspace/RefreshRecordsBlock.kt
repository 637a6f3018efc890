/*
 * Reloads one day's record rows into the view model's day state, first checking the member range
 * when a past day is shown outside the week view. Control runs from the range read, to a row load
 * on the IO dispatcher, to a single state write. Before each write, the code confirms the
 * coroutine is still active and the session token still matches. The row write also needs
 * MobileRecordReadFence to accept this ticket. Any failure other than cancellation keeps the
 * current rows and only clears refreshing and sets an error.
 */
package com.almevio.android.ui.workspace

import android.app.Application
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

@Suppress("CyclomaticComplexMethod", "LongMethod", "TooGenericExceptionCaught")
internal class RefreshRecordsBlock(
    private val includeWeek: Boolean,
    private val day: String,
    private val model: MobileWorkspaceViewModel,
    private val token: String,
    private val ticket: Int,
    private val keepWriteError: Boolean,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            // Past days outside the week view depend on the member's free range.
            if (!includeWeek && day < MobileWorkspaceRules.today()) {
                // A failed range read becomes null instead of aborting, so the limit checks below
                // decide what happens.
                val range = try {
                    model.getApplication<Application>().readMemberRange(token)
                } catch (read: CancellationException) {
                    // Cancellation is rethrown so the coroutine actually stops instead of being
                    // treated as a failed read.
                    throw read
                } catch (_: Exception) {
                    null
                }
                scope.ensureActive()
                // If the session changed during the read, the result belongs to an old token and
                // is dropped.
                if (token != model.tokens.token) return
                val freeDays = range?.freeDays ?: 30
                val entitled = range?.active == true
                // The limit is the earliest free day. With freeDays 30 it is today minus 29 days,
                // and freeDays 0 is coerced to 1, giving today.
                val limit = MobileWorkspaceRules.addDays(
                    MobileWorkspaceRules.today(),
                    -(freeDays.coerceAtLeast(1) - 1),
                )
                // An unreadable range only fails days before the limit; the thrown error reaches
                // the outer catch, which keeps existing content.
                if (range == null && day < limit) error("会员范围未能读取，请重试")
                // Days outside the range are shown as restricted with no rows.
                if (!entitled && day < limit) {
                    model._day.value = MobileDayState(
                        listenMode = true,
                        day = day,
                        restricted = true,
                        freeDays = freeDays,
                    )
                    return
                }
            }

            val loadedRows = withContext(Dispatchers.IO) {
                loadRecordRows(day, includeWeek = includeWeek, model = model)
            }
            // Cancellation during the load stops here, before any state is written.
            scope.ensureActive()
            if (token != model.tokens.token) return
            // A rejected ticket discards the loaded rows and only clears the refreshing flag.
            if (!MobileRecordReadFence.accepts(ticket)) {
                model._day.value = model._day.value.copy(refreshing = false)
                return
            }
            // With keepWriteError, an error already on screen survives the fresh rows.
            val retainedError = if (keepWriteError) model._day.value.error else null
            model._day.value = MobileDayState(
                rows = loadedRows,
                listenMode = true,
                error = retainedError,
                day = day,
            )
        } catch (refreshException: CancellationException) {
            throw refreshException
        } catch (_: Exception) {
            // The error is shown only if this refresh is still current for both token and fence.
            if (token == model.tokens.token && MobileRecordReadFence.accepts(ticket)) {
                model._day.value = model._day.value.copy(
                    refreshing = false,
                    error = "记录本次未能更新，已有内容保留。请重试。",
                )
            }
        }
    }
}
