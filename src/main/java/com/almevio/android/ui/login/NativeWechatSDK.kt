/*
 * Runs one WeChat authorization at a time through the WeChat OpenSDK, and can also open a WeChat
 * mini program. start stores the request and its completion, then sends an auth request. WeChat's
 * reply reaches onResp through handle, which dispatches only while a request is pending. deliver
 * clears that shared state before it calls the completion, so each request completes at most once.
 */
package com.almevio.android.ui.login

import android.content.Context
import android.content.Intent
import android.util.Log
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object NativeWechatSDK : IWXAPIEventHandler {
    const val APP_ID = "YOUR_WECHAT_APP_ID"
    private var api: IWXAPI? = null
    private var pending: MobileWechatAuthorization? = null
    private var callback: ((MobileWechatAuthorization, String?, MobileWechatFailure?) -> Unit)? = null

    fun start(context: Context, request: MobileWechatAuthorization,
              completion: (MobileWechatAuthorization, String?, MobileWechatFailure?) -> Unit) {
        // Drops any earlier request without calling its completion, so only the latest start can
        // complete.
        cancel()
        // Reuses one API instance across calls and creates it with the application context.
        val current = api ?: WXAPIFactory.createWXAPI(context.applicationContext, APP_ID, true).also { api = it }
        if (!current.registerApp(APP_ID) || !current.isWXAppInstalled) {
            // Fails at once, without storing any state, when registration fails or WeChat is not
            // installed.
            completion(request, null, MobileWechatFailure.UNAVAILABLE)
            return
        }
        pending = request
        callback = completion
        val req = SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = request.state
            transaction = request.id.toString()
        }
        // A refused send completes right away through deliver, which also clears the stored
        // request.
        if (!current.sendReq(req)) deliver(null, MobileWechatFailure.UNAVAILABLE)
    }

    fun launchMiniProgramMember(context: Context, plan: String = "yearly"): Boolean {
        val current = api ?: WXAPIFactory.createWXAPI(context.applicationContext, APP_ID, true).also { api = it }
        if (!current.registerApp(APP_ID) || !current.isWXAppInstalled) return false
        val req = WXLaunchMiniProgram.Req().apply {
            userName = "YOUR_MINI_PROGRAM_ID"
            // For example, plan "yearly" builds pages/member/member?plan=yearly&from=android.
            path = "pages/member/member?plan=$plan&from=android"
            miniprogramType = 0
        }
        return current.sendReq(req)
    }

    fun handle(intent: Intent): Boolean =
        pending != null && api?.handleIntent(intent, this) == true

    override fun onReq(req: BaseReq?) = Unit
    override fun onResp(resp: BaseResp?) {
        val auth = resp as? SendAuth.Resp ?: return
        val request = pending ?: return
        Log.i(
            "WeChatLogin",
            "SDK response error=${auth.errCode} statePresent=${!auth.state.isNullOrEmpty()} stateMatches=${auth.state == request.state}"
        )
        // A callback with state must prove it belongs to the current
        // authorization. Never use a mismatched callback to clear the
        // pending request.
        if (!auth.state.isNullOrEmpty() && auth.state != request.state) return
        // Reached only with an empty or missing state. An error reply may pass here, but a success
        // without the matching state is rejected.
        if (auth.errCode == BaseResp.ErrCode.ERR_OK && auth.state != request.state) {
            deliver(null, MobileWechatFailure.INVALID_CALLBACK)
            return
        }
        val failure = when (auth.errCode) {
            BaseResp.ErrCode.ERR_OK -> null
            // A user cancel completes with neither a code nor a failure.
            BaseResp.ErrCode.ERR_USER_CANCEL -> null
            else -> MobileWechatFailure.UNAVAILABLE
        }
        // The code is passed only on success; every error path hands null.
        deliver(auth.code.takeIf { auth.errCode == BaseResp.ErrCode.ERR_OK }, failure)
    }

    private fun deliver(code: String?, failure: MobileWechatFailure?) {
        val request = pending ?: return
        val done = callback ?: return
        // Clearing first means a completion that calls start again keeps its new request.
        cancel()
        done(request, code, failure)
    }

    fun cancel() {
        pending = null
        callback = null
    }
}
