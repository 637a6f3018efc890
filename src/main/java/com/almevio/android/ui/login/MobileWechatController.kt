/*
 * Runs the WeChat login screen's side effects around MobileWechatFlow. start takes an
 * authorization from the flow and hands it to NativeWechatSDK. The SDK callback feeds the code
 * back into the flow, and perform sends each resulting work item through the gateway in a
 * coroutine. Replies move the flow to email entry, to success (which stores the session and calls
 * onSuccess), or to failure. The token present at start is kept as owner, and callbacks or replies
 * that arrive after the stored token has changed are dropped. foreground times out a callback that
 * never arrives after the user returns from WeChat.
 */
package com.almevio.android.ui.login

import android.content.Context
import com.almevio.android.utils.AccountManager
import com.almevio.android.utils.TokenManager
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class MobileWechatController(
  private val context: Context,
  private val scope: CoroutineScope,
  private val onSuccess: () -> Unit,
) {
  val flow = MobileWechatFlow()
  private val gateway = MobileWechatGateway()
  private val tokens = TokenManager(context)
  /**
   * Stored token when start ran; compared before acting on any later callback or reply.
   */
  private var owner = ""
  private var job: Job? = null
  private var returnWait: Job? = null
  private var activeAuthorization: java.util.UUID? = null
  /**
   * Set only when the app goes to the background while authorizing, so the return timer needs a
   * real leave-and-come-back.
   */
  private var leftForWechat = false

  fun start(agreed: Boolean) {
    val authorization = flow.begin(true, agreed) ?: return
    owner = tokens.getToken()
    activeAuthorization = authorization.id
    leftForWechat = false
    NativeWechatSDK.start(context, authorization) { request, code, failure ->
      returnWait?.cancel()
      returnWait = null
      // The account changed during authorization, so the whole attempt is cancelled instead of
      // continued.
      if (owner != tokens.getToken()) return@start cancel()
      if (code == null) {
        flow.authorizationEnded(request.id, failure)
        return@start
      }
      flow.authorized(request.id, request.state, code)?.let(::perform)
    }
  }

  fun send(email: String) {
    flow.sendCode(email)?.let(::perform)
  }

  fun bind(email: String, code: String) {
    flow.bind(email, code)?.let(::perform)
  }

  fun foreground(active: Boolean) {
    if (flow.state.phase != MobileWechatPhase.AUTHORIZING) return
    if (!active) {
      leftForWechat = true
      returnWait?.cancel()
      returnWait = null
      return
    }
    val attempt = activeAuthorization ?: return
    // No timer runs unless the app was actually left, and at most one timer exists at a time.
    if (!leftForWechat || returnWait != null) return
    // Back from WeChat: wait a while for the callback before giving up on this attempt.
    returnWait =
      scope.launch {
        delay(10_000)
        // Re-checked after the delay, since the attempt may have finished or been replaced in the
        // meantime.
        if (
          flow.state.phase == MobileWechatPhase.AUTHORIZING &&
          activeAuthorization == attempt
        ) {
          NativeWechatSDK.cancel()
          flow.authorizationEnded(attempt, MobileWechatFailure.CALLBACK_MISSING)
        }
        returnWait = null
      }
  }

  fun cancel() {
    returnWait?.cancel()
    returnWait = null
    leftForWechat = false
    activeAuthorization = null
    job?.cancel()
    job = null
    NativeWechatSDK.cancel()
    flow.cancel()
  }

  fun tick() {
    flow.tick()
    // Once the flow has gone idle, any pending SDK authorization is released.
    if (flow.state.phase == MobileWechatPhase.IDLE) {
      NativeWechatSDK.cancel()
    }
  }

  private fun perform(work: MobileWechatWork) {
    job =
      scope.launch {
        try {
          val reply = gateway.request(work)
          // A reply for a cancelled job or for a different account is discarded.
          if (!isActive || owner != tokens.getToken()) return@launch
          when (reply) {
            is MobileWechatReply.Email ->
              flow.needsEmail(work.id, reply.credential, reply.expires)
            is MobileWechatReply.Session ->
              if (flow.finishLogin(work.id)) {
                tokens.saveUser(reply.user)
                tokens.saveToken(reply.token)
                AccountManager.saveCurrentAccount(context)
                onSuccess()
              }
            // A null reply counts as success only for sending a code; for any other work it is
            // UNAVAILABLE.
            null ->
              if (work.kind == MobileWechatWork.Kind.SEND_CODE) flow.codeSent(work.id)
              else flow.failed(work.id, MobileWechatFailure.UNAVAILABLE)
          }
        } catch (error: Exception) {
          // This also catches cancellation, but isActive is then false, so a cancelled job reports
          // nothing. Errors that are not wire errors report NETWORK.
          if (isActive && owner == tokens.getToken()) {
            flow.failed(
              work.id,
              (error as? MobileWechatWireError)?.failure ?: MobileWechatFailure.NETWORK,
            )
          }
        }
      }
  }
}
