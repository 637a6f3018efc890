/*
 * Drives one checkout hop to a mini program and the membership refresh after the user returns,
 * publishing progress and user messages through a StateFlow. A MobileMiniProgramTrialSession
 * restored from read holds the attempt, and each change is written back through write so it
 * outlives this object. The expected order is prepare, then openResult with the returned ticket,
 * then departed, then resume, which may call reload. Account identity is compared as digests of
 * owner() at each step.
 */
package com.almevio.android.ui.workspace

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class MobileMiniProgramCheckout(
    val destination: MobileMiniProgramDestination?,
    private val owner: () -> String?,
    read: () -> String?,
    private val write: (String?) -> Unit,
    // Current time in epoch seconds.
    private val now: () -> Long = { System.currentTimeMillis() / 1000 },
) {
    data class Ticket(val url: String, val id: String)
    private val session = MobileMiniProgramTrialSession.restored(read(), now())
    private val _state = MutableStateFlow(MobileMiniProgramCheckoutState(pending = session.pendingOwner != null))
    val state: StateFlow<MobileMiniProgramCheckoutState> = _state.asStateFlow()
    // True only when destination exists and validated does not throw at the current time.
    val ready: Boolean get() = destination != null && runCatching { requireNotNull(destination).validated(now()) }.isSuccess

    // Replaces the stored value with the restored session's encoding right away.
    init { write(session.encoded()) }

    // Every session change in this class goes through here, which keeps storage and the checking
    // flag in step.
    private fun save() { write(session.encoded()); _state.value = _state.value.copy(pending = session.pendingOwner != null) }

    fun prepare(): Ticket {
        // A pending owner blocks a second attempt, and the caller must handle the thrown error.
        if (_state.value.pending) error("Check failed.")
        val checkedDestination = requireNotNull(destination).validated(now())
        session.begin(checkedDestination, MobileMiniProgramTrialSession.digest(owner()), now())
        save()
        _state.value = _state.value.copy(notice = "已请求打开微信小程序。完成后请返回 App 核对权益，当前尚未确认付款。")
        return Ticket(checkedDestination, requireNotNull(session.attemptID))
    }

    fun openResult(ticket: Ticket, accepted: Boolean) {
        // A stale ticket, whose id no longer matches the session's attempt, is ignored.
        if (ticket.id != session.attemptID) return
        if (session.pendingOwner != MobileMiniProgramTrialSession.digest(owner())) {
            session.cancel(); save()
            _state.value = _state.value.copy(notice = "App 账号已变化，请重新核对两端账号。")
            return
        }
        // An accepted open leaves the session pending until the user returns.
        if (!accepted) {
            session.cancel(); save()
            _state.value = _state.value.copy(notice = "系统未能打开入口，请检查微信或浏览器后重试；本次未确认付款。")
        }
    }

    fun launchUnavailable() {
        _state.value = _state.value.copy(notice = if (owner().isNullOrBlank()) "请先登录 App。" else "当前入口暂不可用，请刷新会员后重试；已扣款时勿重复付款。")
    }
    fun departed() { session.departed(); save() }

    fun resume(recovering: Boolean = false, refresh: ((Boolean) -> Unit) -> Unit) {
        if (_state.value.checking) return
        // The session picks the action from the current owner digest, and the result is saved
        // before the action runs.
        val action = session.returned(MobileMiniProgramTrialSession.digest(owner()), recovering); save()
        when (action) {
            MobileMiniProgramTrialSession.ReturnAction.REFRESH -> reload(refresh)
            MobileMiniProgramTrialSession.ReturnAction.ACCOUNT_CHANGED -> _state.value = _state.value.copy(notice = "App 账号已变化，本次跳转已结束。请重新核对两端账号。")
            else -> Unit
        }
    }

    fun reload(refresh: ((Boolean) -> Unit) -> Unit) {
        if (_state.value.checking) return
        val currentOwner = MobileMiniProgramTrialSession.digest(owner())
        // Any pending attempt is dropped before refreshing, even when no user is signed in.
        session.cancel(); save()
        if (currentOwner == null) { _state.value = _state.value.copy(notice = "请先登录 App。"); return }
        _state.value = _state.value.copy(checking = true)
        // Only the first completion callback is applied.
        var consumed = false
        val done: (Boolean) -> Unit = { success ->
            if (!consumed) {
                consumed = true
                val message = when {
                    // The owner digest is checked again on completion, so an account change during
                    // the refresh overrides a successful result.
                    currentOwner != MobileMiniProgramTrialSession.digest(owner()) -> "App 账号已变化，请重新核对。"
                    success -> "会员信息已刷新，请关闭试验窗口查看实际权益。返回 App 不代表本次已付款；未到账时请核对订单，勿重复付款。"
                    else -> "会员信息暂未刷新成功，请手动重试；若已扣款，勿重复付款。"
                }
                _state.value = _state.value.copy(checking = false, notice = message)
            }
        }
        // A refresh that throws is reported as a failure, but if it had already called done, the
        // guard keeps that first result.
        try { refresh(done) } catch (_: Exception) { done(false) }
    }
}
