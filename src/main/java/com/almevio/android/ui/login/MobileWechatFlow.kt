/*
 * Runs a mobile login as a state machine in which every change goes through set and reaches the
 * changed listener. begin opens an attempt with a random id and a state token that last 180
 * seconds. authorized checks the returned pair and hands back an EXCHANGE work item; the caller
 * runs it and reports back by its id through needsEmail, finishLogin or failed. When an email is
 * needed, sendCode, codeSent and bind follow. Replies whose ids no longer match, or that arrive
 * after expiry, are ignored.
 */
package com.almevio.android.ui.login

import java.util.UUID
import kotlin.math.ceil
import kotlin.math.max

class MobileWechatFlow(private val now: () -> Double = { System.nanoTime() / 1_000_000_000.0 }) {
    var state = MobileWechatState(); private set
    var changed: ((MobileWechatState) -> Unit)? = null
    private var attempt: MobileWechatAuthorization? = null
    private var operation: MobileWechatWork? = null
    // Deadline in now() seconds: 180 after begin, then replaced by the server's lifetime once an
    // email is required.
    private var expires = 0.0
    private var credential = ""
    // Keyed by lowercased address; each value is the now() time after which sending is allowed
    // again.
    private val cooldowns = mutableMapOf<String, Double>()

    private fun set(value: MobileWechatState) { state = value; changed?.invoke(value) }

    fun begin(available: Boolean, agreed: Boolean): MobileWechatAuthorization? {
        if (state.busy || state.phase == MobileWechatPhase.FINISHED) return null
        // Each rejection sets a message and returns null, so the caller starts nothing.
        if (!agreed) return state.copy(error = "请先阅读并勾选同意协议").also(::set).let { null }
        if (!available) return state.copy(error = MobileWechatFailure.UNAVAILABLE.message).also(::set).let { null }
        // Drops any earlier attempt, operation and credential, so late replies to them fail the id
        // checks.
        clear()
        val fresh = MobileWechatAuthorization(UUID.randomUUID(), UUID.randomUUID().toString()).also {
            attempt = it; expires = now() + 180
        }
        set(MobileWechatState(MobileWechatPhase.AUTHORIZING))
        return fresh
    }

    fun authorized(attemptID: UUID, returnedState: String, code: String): MobileWechatWork? {
        // The state token must equal the one issued by begin, so a reply meant for another attempt
        // is discarded.
        if (!valid() || state.phase != MobileWechatPhase.AUTHORIZING || attempt?.id != attemptID ||
            attempt?.state != returnedState) return null
        if (code.isBlank()) { cancel(); set(state.copy(error = "微信未返回有效授权，请重试")); return null }
        return work(MobileWechatWork.Kind.EXCHANGE, code = code, phase = MobileWechatPhase.EXCHANGING)
    }

    fun authorizationEnded(attemptID: UUID, failure: MobileWechatFailure? = null) {
        if (state.phase != MobileWechatPhase.AUTHORIZING || attempt?.id != attemptID) return
        cancel(); set(state.copy(error = failure?.message))
    }

    fun needsEmail(operationID: UUID, temporaryCredential: String, expiresIn: Double): Boolean {
        // Only an EXCHANGE reply may ask for an email. A lifetime that is not finite, or not in
        // (0, 86400] seconds, ends the attempt.
        if (!accepts(operationID) || operation?.kind != MobileWechatWork.Kind.EXCHANGE) return false
        if (temporaryCredential.isBlank() || expiresIn.isInfinite() || expiresIn.isNaN() || expiresIn <= 0 ||
            expiresIn > 86400.0) {
            cancel(); set(state.copy(error = MobileWechatFailure.UNAVAILABLE.message)); return false
        }
        // Clearing operation means a duplicate report for the same exchange id no longer passes
        // accepts.
        credential = temporaryCredential; operation = null; expires = now() + expiresIn
        set(MobileWechatState(MobileWechatPhase.EMAIL))
        return true
    }

    // Seconds left before another code may be sent to this address.
    fun remaining(email: String): Int {
        val key = email.trim().lowercase()
        // Example: a deadline of 100.2 at now 40.5 gives ceil(59.7) = 60. Past the deadline, max
        // clamps the result to 0.
        return max(0, ceil((cooldowns[key] ?: 0.0) - now()).toInt())
    }

    fun sendCode(email: String): MobileWechatWork? {
        if (!valid() || state.phase != MobileWechatPhase.EMAIL) return null
        val destination = MobileAuthRules.email(email)
            ?: return state.copy(error = "请输入有效的邮箱地址").also(::set).let { null }
        // During cooldown the request is refused without a message; remaining gives the seconds to
        // show.
        if (remaining(destination) > 0) return null
        return work(MobileWechatWork.Kind.SEND_CODE, email = destination, phase = MobileWechatPhase.SENDING_CODE)
    }

    fun codeSent(operationID: UUID): Boolean {
        if (!accepts(operationID)) return false
        val done = operation ?: return false
        if (done.kind != MobileWechatWork.Kind.SEND_CODE) return false
        // Starts a 60-second cooldown for the address the code went to. It also records that
        // address as codeEmail, so bind can require the same one.
        cooldowns[done.email.lowercase()] = now() + 60
        operation = null; set(state.copy(phase = MobileWechatPhase.EMAIL, error = null, codeEmail = done.email))
        return true
    }

    fun bind(email: String, code: String): MobileWechatWork? {
        if (!valid() || state.phase != MobileWechatPhase.EMAIL) return null
        val destination = MobileAuthRules.email(email)
            ?: return state.copy(error = "请输入有效的邮箱地址").also(::set).let { null }
        if (!destination.equals(state.codeEmail, ignoreCase = true)) {
            return state.copy(error = "请先向这个邮箱获取验证码").also(::set).let { null }
        }
        if (!code.matches(Regex("^[0-9]{6}$"))) {
            return state.copy(error = "请输入邮箱收到的 6 位数字验证码").also(::set).let { null }
        }
        return work(MobileWechatWork.Kind.BIND, code = code, email = destination, phase = MobileWechatPhase.BINDING)
    }

    fun finishLogin(operationID: UUID): Boolean {
        val kinds = listOf(MobileWechatWork.Kind.EXCHANGE, MobileWechatWork.Kind.BIND)
        if (!accepts(operationID) || operation?.kind !in kinds) return false
        clear(); set(MobileWechatState(MobileWechatPhase.FINISHED)); return true
    }

    fun failed(operationID: UUID, failure: MobileWechatFailure) {
        if (!accepts(operationID)) return
        val fatal = operation ?: return
        // Exchange failures, and expired or unavailable results, end the attempt. Other failures
        // return to EMAIL so the user can retry with codeEmail kept.
        if (fatal.kind == MobileWechatWork.Kind.EXCHANGE ||
            failure in listOf(MobileWechatFailure.EXPIRED, MobileWechatFailure.UNAVAILABLE)) cancel()
        else { operation = null; set(state.copy(phase = MobileWechatPhase.EMAIL)) }
        set(state.copy(error = failure.message))
    }

    fun cancel() { clear(); set(MobileWechatState()) }

    // Calling this periodically lets an expired attempt reset even when no reply arrives.
    // Listeners are notified even when nothing changed.
    fun tick() { valid(); changed?.invoke(state) }

    private fun valid(): Boolean {
        // With no attempt nothing is valid, so every step fails until begin is called.
        attempt ?: return false
        if (now() >= expires) {
            cancel(); set(state.copy(error = MobileWechatFailure.EXPIRED.message)); return false
        }
        return true
    }

    // A reply counts only while the attempt is live and it carries the id of the operation in
    // flight.
    private fun accepts(id: UUID): Boolean = valid() && operation?.id == id

    private fun work(
        kind: MobileWechatWork.Kind,
        code: String = "",
        email: String = "",
        phase: MobileWechatPhase
    ): MobileWechatWork {
        // Carries the current credential, which stays empty until needsEmail stores one.
        val next = MobileWechatWork(UUID.randomUUID(), kind, code, email, credential)
        operation = next; set(state.copy(phase = phase, error = null))
        return next
    }

    private fun clear() {
        attempt = null; operation = null; credential = ""; expires = 0.0
    }
}
