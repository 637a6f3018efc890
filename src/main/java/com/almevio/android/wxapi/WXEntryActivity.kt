/*
 * The callback activity the WeChat OpenSDK opens after authorization (<package>.wxapi.WXEntryActivity):
 * hands each intent to NativeWechatSDK.handle and closes.
 */
package com.almevio.android.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.almevio.android.ui.login.NativeWechatSDK

class WXEntryActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NativeWechatSDK.handle(intent)
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        NativeWechatSDK.handle(intent)
        finish()
    }
}
