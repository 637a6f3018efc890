/*
 * Runs a mobile email login and registration flow as a state machine over MobileAuthState, pushing
 * every new state to the changed callback. The show, agree and foreground calls reshape the state
 * directly, while perform and poll go through the gateway's single request method. An epoch
 * counter is bumped on route changes, consent changes, backgrounding and interrupted checks, and
 * each suspended request compares the epoch it captured to discard stale replies. While busy is
 * set, show, agree and perform return early, so only one action runs at a time.
 */
package com.almevio.android.ui.login

import java.util.Locale
import java.util.concurrent.CancellationException

class MobileAuthEngine(
    private val gateway: MobileAuthGateway,
    private val now: () -> Long = System::currentTimeMillis,
) {
    /**
     * The setter is private and setState is the engine's only writer, so every change reaches the
     * changed listener.
     */
    var state = MobileAuthState()
        private set
    var changed: ((MobileAuthState) -> Unit)? = null

    /**
     * A request started under one epoch ignores most of its reply once this value has moved on.
     */
    private var epoch = 0
    /**
     * Keys are action plus lowercased email, and values are the millisecond times until which
     * sending is blocked; entries are overwritten but never removed.
     */
    private val cooldowns = mutableMapOf<String, Long>()

    private fun setState(value: MobileAuthState) {
        state = value
        changed?.invoke(value)
    }

    fun show(route: MobileEntryRoute) {
        // Agreement carries over only to the LOGIN and REGISTER routes, and every other field
        // besides foreground returns to its default.
        if (state.busy) return
        epoch += 1
        setState(MobileAuthState(
            route = route,
            agreed = (route == MobileEntryRoute.LOGIN || route == MobileEntryRoute.REGISTER) && state.agreed,
            foreground = state.foreground,
            revision = epoch,
        ))
    }

    fun agree(accepted: Boolean) {
        if (state.busy) return
        epoch += 1
        setState(state.copy(
            agreed = accepted,
            checking = false,
            challenge = if (accepted) state.challenge else null,
        ))
    }

    fun foreground(active: Boolean) {
        // Backgrounding invalidates work only when nothing is busy, so a running perform still
        // applies its reply.
        if (!active && !state.busy) epoch += 1
        setState(state.copy(foreground = active, checking = if (active) state.checking else false))
    }

    fun remaining(action: MobileAuthAction, email: String): Int {
        // The key matches the one written after a Sent reply. For example, 30,500 ms left gives
        // ceil(30.5) = 31 seconds, and an expired or absent entry gives 0.
        val key = "$action-${MobileAuthRules.email(email)?.lowercase() ?: email.lowercase()}"
        val until = cooldowns[key] ?: 0L
        return kotlin.math.ceil((until - now()).toDouble() / 1000).toInt().coerceAtLeast(0)
    }

    fun tick() {
        // Re-emits the unchanged state so observers can redraw countdowns from remaining.
        changed?.invoke(state)
    }

    suspend fun perform(action: MobileAuthAction, draft: MobileAuthDraft) {
        if (state.busy) return
        MobileAuthRules.error(action, draft, state)?.let {
            setState(state.copy(error = it))
            return
        }
        // A manual check is dropped while a background poll is already checking.
        if (action == MobileAuthAction.CHECK_REGISTRATION && state.checking) return
        if (remaining(action, draft.email) > 0) {
            setState(state.copy(error = "请等待倒计时结束后再发送"))
            return
        }
        if (state.checking) {
            // Any other action cancels the running poll, so that poll's reply and its finally
            // block are ignored.
            epoch += 1
            setState(state.copy(checking = false))
        }
        val normalized = MobileAuthRules.email(draft.email)
        val prepared = draft.copy(
            email = normalized ?: draft.email,
            nickname = draft.nickname.trim(),
        )
        val runID = epoch
        // The challenge ID is read before a CAPTCHA action clears the challenge, so that request
        // still sends the old ID.
        val challengeID = state.challenge?.id.orEmpty()
        setState(state.copy(
            busy = true,
            challenge = if (action == MobileAuthAction.CAPTCHA) null else state.challenge,
            error = if (action == MobileAuthAction.CAPTCHA) state.error else null,
            notice = null,
        ))
        try {
            val reply = gateway.request(action, prepared, challengeID)
            // Authentication is applied even when the reply is stale.
            if (reply == MobileAuthReply.Authenticated) {
                setState(state.copy(busy = false, authenticated = true))
                return
            }
            // A route change or newer action since the request started makes this reply stale.
            if (runID != epoch) {
                setState(state.copy(busy = false))
                return
            }
            when (reply) {
                is MobileAuthReply.Challenge -> setState(state.copy(challenge = reply.value))
                MobileAuthReply.Sent -> {
                    // This is a 60-second cooldown per action and email.
                    cooldowns["$action-${prepared.email.lowercase()}"] = now() + 60_000
                    setState(state.copy(
                        stage = if (action == MobileAuthAction.SEND_REGISTRATION) MobileRegistrationStage.SENT else state.stage,
                        sentEmail = if (action == MobileAuthAction.SEND_REGISTRATION) prepared.email else state.sentEmail,
                        verifiedEmail = if (action == MobileAuthAction.SEND_REGISTRATION) "" else state.verifiedEmail,
                        notice = if (action == MobileAuthAction.SEND_REGISTRATION) "验证邮件已发送，请点击邮件中的链接" else "验证码已发送，请查收邮箱",
                    ))
                }
                is MobileAuthReply.Verified -> setState(state.copy(
                    stage = if (reply.yes) MobileRegistrationStage.VERIFIED else state.stage,
                    challenge = if (reply.yes) null else state.challenge,
                    verifiedEmail = if (reply.yes) prepared.email else state.verifiedEmail,
                    error = if (reply.yes) null else "邮箱尚未验证，请先点击邮件里的验证链接",
                    notice = if (reply.yes) "邮箱已验证，请设置昵称和密码" else state.notice,
                ))
                MobileAuthReply.Done -> setState(state.copy(notice = "重置密码邮件已发送，请查收邮箱"))
                MobileAuthReply.Authenticated -> Unit
            }
            // Clears busy after every reply branch except Authenticated and stale replies, which
            // return early.
            setState(state.copy(busy = false))
        } catch (error: CancellationException) {
            // Clears busy before rethrowing, so cancellation never leaves the engine locked.
            setState(state.copy(busy = false))
            throw error
        } catch (error: Exception) {
            // A stale failure keeps the existing error instead of reporting its own.
            setState(state.copy(
                busy = false,
                challenge = if (action == MobileAuthAction.PASSWORD_LOGIN || action == MobileAuthAction.COMPLETE_REGISTRATION) null else state.challenge,
                error = if (runID != epoch) state.error else "操作未完成：${error.message ?: "请重试"}。输入已保留。",
            ))
        }
    }

    suspend fun poll() {
        // Polls only while a registration email has been sent, consent is given, the app is in the
        // foreground, and no other request is active.
        if (
            state.route != MobileEntryRoute.REGISTER ||
            state.stage != MobileRegistrationStage.SENT ||
            !state.agreed ||
            !state.foreground ||
            state.busy ||
            state.checking
        ) return
        val runID = epoch
        val target = state.sentEmail
        setState(state.copy(checking = true))
        try {
            val reply = gateway.request(MobileAuthAction.CHECK_REGISTRATION, MobileAuthDraft(email = target), "")
            // The result is discarded if the epoch, route, stage, consent, foreground or target
            // email changed during the request.
            if (runID != epoch || state.route != MobileEntryRoute.REGISTER || state.stage != MobileRegistrationStage.SENT || !state.agreed || !state.foreground || state.sentEmail != target) return
            if (reply is MobileAuthReply.Verified && reply.yes) {
                setState(state.copy(
                    stage = MobileRegistrationStage.VERIFIED,
                    challenge = null,
                    verifiedEmail = target,
                    error = null,
                    notice = "邮箱已验证，请设置昵称和密码",
                ))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Failures are silent, so a later poll simply tries again.
            return
        } finally {
            // Agree, foreground and perform already clear checking whenever they bump the epoch.
            if (runID == epoch) setState(state.copy(checking = false))
        }
    }
}
