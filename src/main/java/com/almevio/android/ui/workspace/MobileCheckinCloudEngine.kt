/*
 * Reads and submits the current account's daily home check-in through api, and exposes the result
 * as a StateFlow. The owner seen at construction fixes the session, and every request checks
 * owner() against it before and after the call, cancelling when it differs. refresh and record
 * share one Mutex through tryLock, so an overlapping call returns false or null at once instead of
 * waiting. record reads today's state first, posts only when the day is not done, then reads that
 * day back, so the published state always rests on the server's record.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex

class MobileCheckinCloudEngine(
  private val api: MobileLibraryAPI,
  private val accountId: Int,
  private val owner: () -> String?,
) {
  init { require(accountId > 0) }
  private val mutex = Mutex()
  /**
   * A blank or null owner gives a null session, so current stays false and every later token()
   * call cancels.
   */
  private val session = owner()?.takeIf { it.isNotBlank() }
  private val mutable = MutableStateFlow(MobileCloudCheckinState())
  val state: StateFlow<MobileCloudCheckinState> = mutable
  val current: Boolean get() = session != null && owner() == session
  /**
   * Returns the session only while owner() still matches it, and otherwise throws
   * CancellationException so callers drop the work.
   */
  private fun token(): String { val s = session; val o = owner(); if (s != null && o == s) return s; throw CancellationException("账号已切换") }
  private fun guard(token: String) { if (owner() != token) throw CancellationException("账号已切换") }
  /**
   * The second guard discards a response that arrives after the account changed, even when the
   * request itself succeeded.
   */
  private suspend fun call(token: String, path: String, method: String = "GET", body: JsonObject? = null): JsonObject { guard(token); return api.call(path, method, body).also { guard(token) } }
  private suspend fun query(token: String, day: String? = null): MobileCloudCheckinSnapshot {
    if (day != null) require(MobileTodoEditorRules.validDay(day))
    val query = if (day == null) "" else "?day=$day"
    return MobileCloudCheckinRules.parse(call(token, "/home-checkins/me$query"), accountId, day).also { guard(token) }
  }
  /**
   * pending wins over any HTTP status: a 401 during an unconfirmed submit still shows the retry
   * message.
   */
  private fun failure(error: Exception, pending: Boolean) = when {
    pending -> "这次打卡尚未回读确认。重试会先核对云端记录，避免重复提交。"
    error is MobileSocialHTTPError && (error.status == 401 || error.status == 403) -> "请重新登录后读取云端打卡。"
    error is MobileSocialHTTPError && error.status == 404 -> "打卡同步服务暂时不可用，请稍后重试。"
    error is MobileSocialHTTPError && error.status == 503 -> "云端打卡暂时不可用，请稍后重试。"
    else -> "云端打卡暂未读取成功，请检查网络后重试。"
  }
  private fun publish(value: MobileCloudCheckinSnapshot) { mutable.value = MobileCloudCheckinState(value, confirmed = true) }

  suspend fun refresh(day: String? = null): Boolean {
    if (!mutex.tryLock()) return false
    var token: String? = null
    try {
      token = token()
      mutable.value = mutable.value.copy(busy = true, confirmed = false, error = null)
      val value = query(token, day)
      // pending survives only while the read day is still not done. A done snapshot clears both
      // pending and the message.
      mutable.value = MobileCloudCheckinState(value, confirmed = true, pending = mutable.value.pending && !value.done, error = if (mutable.value.pending && !value.done) "云端尚未确认上次打卡，请点击打卡重试。" else null)
      return true
    } catch (error: CancellationException) {
      // The state is reset only when the account really changed. Other cancellations leave it as
      // it was.
      if (!current || (token != null && owner() != token)) mutable.value = MobileCloudCheckinState(error = "账号已切换，请重新打开打卡。")
      throw error
    } catch (error: Exception) { mutable.value = mutable.value.copy(busy = false, confirmed = false, error = failure(error, mutable.value.pending)); return false }
    finally { mutable.value = mutable.value.copy(busy = false); mutex.unlock() }
  }

  suspend fun record(): String? {
    if (!mutex.tryLock()) return null
    var token: String? = null
    try {
      token = token()
      mutable.value = mutable.value.copy(busy = true, confirmed = false, error = null)
      var value = query(token)
      if (!value.done) {
        // pending is set before the POST, so a failure reports an unconfirmed submit and a later
        // refresh keeps it until a read shows done.
        mutable.value = mutable.value.copy(snapshot = value, pending = true)
        // A failed or unconfirmed submit is settled by reading the day back from the cloud below.
        try {
          val response = call(token, "/home-checkins/me", "POST", obj("day" to value.today, "timezone" to value.timezone, "meaning" to "checkin", "useServerTime" to true))
          // A response without recorded true throws here, and the empty catch below swallows it.
          check(libBool(MobileLibraryRules.data(response)["recorded"]) == true) { "打卡尚未确认" }
        } catch (error: CancellationException) {
          throw error
        } catch (error: Exception) {
        }
        // Reads back the same day the POST named, not whatever day the server now counts as today.
        value = query(token, value.today)
        // If this check fails, pending stays true, so the next attempt queries first rather than
        // posting blindly.
        check(value.done) { "云端尚未确认这次打卡" }
      }
      publish(value)
      // A null result means either the lock was busy or the check-in failed.
      return value.date
    } catch (error: CancellationException) { if (!current || (token != null && owner() != token)) mutable.value = MobileCloudCheckinState(error = "账号已切换，请重新打开打卡。"); throw error }
    catch (error: Exception) { mutable.value = mutable.value.copy(busy = false, confirmed = false, error = failure(error, mutable.value.pending)); return null }
    finally { mutable.value = mutable.value.copy(busy = false); mutex.unlock() }
  }
}
