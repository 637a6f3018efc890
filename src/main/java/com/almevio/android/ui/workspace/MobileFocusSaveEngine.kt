/*
 * Guards a two-step save, which creates a record and then patches it, against overlapping runs,
 * duplicate creation and account switches during the save. State carries over between calls. Once
 * post has been attempted, later saves only verify and never post again. Once the record is
 * confirmed, saves go straight to patch.
 */
package com.almevio.android.ui.workspace

import java.util.concurrent.CancellationException

import kotlinx.coroutines.sync.Mutex

class MobileFocusSaveEngine {
    private val mutex = Mutex()
    var recordConfirmed = false
        private set
    private var owner: String? = null
    var attempted = false
        private set

    /**
     * 顺序保存：POST 只发出一次，之后再次保存只做核对；新增或核对确认后才执行 PATCH。
     * 每个挂起点后都校验账号归属。
     */
    suspend fun <T> save(
        token: String,
        currentOwner: () -> String?,
        post: suspend () -> Unit,
        verify: suspend () -> Boolean,
        patch: suspend () -> T,
    ): T {
        // A second overlapping call fails at once instead of waiting.
        if (!mutex.tryLock()) error("正在保存，请稍候")
        try {
            fun ensure() {
                if (token.isEmpty() || token != currentOwner() || (owner != null && owner != token)) {
                    throw CancellationException("账号已切换，请返回后重新进入")
                }
            }
            ensure()
            owner = token
            if (!recordConfirmed) {
                if (attempted) {
                    if (!verify()) error("记录保存结果尚未确认，请联网核对时间轴；再次尝试只会核对，不会重复新增。")
                    ensure()
                } else {
                    // This is set before post, so a failed or cancelled post is never sent again.
                    attempted = true
                    post()
                    ensure()
                }
                recordConfirmed = true
            }
            ensure()
            val result = patch()
            ensure()
            return result
        } finally {
            mutex.unlock()
        }
    }
}
