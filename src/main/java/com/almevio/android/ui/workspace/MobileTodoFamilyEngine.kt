package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class MobileTodoFamilyEngine(
    private val api: MobileTodoFamilyAPI,
    private val current: () -> Boolean
) {
    suspend fun execute(make: (List<Todo>) -> List<MobileTodoWrite>): List<MobileTodoWrite> =
        mutex.withLock {
            // 校验在互斥区内完成。
            if (!current()) throw IllegalStateException("账号已切换，请重新进入待办")
            // 读取也在互斥区内完成。
            val snapshot = api.read()
            if (!current()) throw IllegalStateException("账号已切换，请重新进入待办")
            // Exceptions from make escape unwrapped, since nothing has been written yet.
            val target = make(snapshot)
            // 本批次只保存真实尝试过的写入（发起写入前登记）；离开账号边界会保守进入恢复态。
            val attempted = mutableListOf<MobileTodoWrite>()
            var uncertain = false
            try {
                for (write in target) {
                    if (!current()) throw IllegalStateException("账号已切换，请重新进入待办")
                    // Recorded before the call, so a write that fails midway is still reverted.
                    attempted.add(write)
                    api.write(write.id, write.fields)
                    // 成功响应后立刻重新判定账号。
                    if (!current()) throw IllegalStateException("账号已切换，请重新进入待办")
                }
                return target
            } catch (error: Exception) {
                // NonCancellable lets the rollback finish even when the failure is coroutine
                // cancellation.
                withContext(NonCancellable) {
                    for (write in attempted.asReversed()) {
                        // 账号已切换时停止回滚，结果标记为未确认。
                        if (!current()) {
                            uncertain = true
                            break
                        }
                        try {
                            // A failed revert is recorded, but the loop continues with older
                            // writes.
                            api.write(write.id, write.before)
                        } catch (_: Exception) {
                            uncertain = true
                        }
                    }
                }
                throw MobileTodoFamilyFailure(uncertain, error)
            }
        }

    companion object {
        /**
         * Held in the companion, so every engine instance shares one lock.
         */
        private val mutex = Mutex()
    }
}
