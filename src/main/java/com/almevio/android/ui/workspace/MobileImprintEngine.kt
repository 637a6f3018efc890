/*
 * Appends a day's text and images to the html stored for the current account, one save at a time.
 * The expected html is kept in pending before each save, so a later append can check whether an
 * unconfirmed save landed.
 */
package com.almevio.android.ui.workspace

import kotlinx.coroutines.sync.Mutex

class MobileImprintEngine(
    private val api: MobileImprintAPI,
    private val owner: () -> String?
) {
    private data class Pending(
        val owner: String?,
        val text: String,
        val images: List<String>,
        val html: String,
        val base: String
    )

    // Saves whose outcome is not yet confirmed, keyed by day, holding the expected html
    private val pending = mutableMapOf<String, Pending>()
    private val mutex = Mutex()

    @Throws(MobileImprintRejected::class)
    suspend fun append(day: String, text: String, time: String, images: List<String> = emptyList()) {
        /**
         * tryLock fails at once instead of waiting when another append is running.
         */
        if(!mutex.tryLock()) error("印记正在保存，请稍候")
        try {
            val account = owner()?.takeIf { it.isNotEmpty() } ?: error("请先登录")
            check(text.isNotBlank() || images.isNotEmpty())
            check(images.size <= 9 && images.all(MobileImprintRules::validImage)) { "图片地址无法识别，请重新选择" }
            // Entries from another account are dropped, so they never affect this account's
            // checks.
            pending.entries.removeAll { it.value.owner != account }
            val current = api.read(day, account)
            if(owner() != account) error("账号已切换")
            // A re-read equal to the html from before the earlier save means that save never
            // landed, so its entry is dropped and this append goes ahead.
            pending[day]?.takeIf { current == it.base }?.let { pending.remove(day) }
            // A re-read equal to the remembered html means the earlier save landed; with an
            // unchanged draft nothing is written again.
            pending[day]?.let { previous ->
                if(current != previous.html) error("上次保存结果未确认，请先刷新核对正文。草稿已保留。")
                pending.remove(day)
                if(previous.text != text || previous.images != images) error("上次内容已保存；草稿有改动，请核对后再追加。")
                return
            }
            val html = current + MobileImprintRules.paragraphs(text, time) + MobileImprintRules.imageHTML(images)
            pending[day] = Pending(account, text, images.toList(), html, current)
            // Only a rejection clears pending; other failures keep the entry for the next append
            // to check.
            try { api.save(day, html, account) } catch(error: MobileImprintRejected) { pending.remove(day); throw error }
            if(owner() != account) error("账号已切换")
            pending.remove(day)
        } finally { mutex.unlock() }
    }
}
