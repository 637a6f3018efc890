/*
 * Adapts the view model to MobileImprintAPI: the two-argument read and save use the current
 * session token, and the owner overloads call the server with the given token and turn responses
 * into content or exceptions.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.network.SaveReviewRequest

class MobileImprintViewModelEngine(
    private val viewModel: MobileImprintViewModel
) : MobileImprintAPI {
    override suspend fun read(day: String): String = read(day, viewModel.tokens.token)

    override suspend fun save(day: String, html: String) = save(day, html, viewModel.tokens.token)

    override suspend fun read(day: String, owner: String): String {
        val result = MobileImprintRequests.api(owner).getDailyReview(day)
        // A 404 means no review exists for that day, so it reads as empty content.
        if (result.code() == 404) return ""
        if (!result.isSuccessful) throw IllegalStateException("印记读取失败，原内容保留")
        val envelope = result.body()
        if (envelope?.success != true) throw IllegalStateException("印记读取失败，原内容保留")
        val data = envelope.data
        return (data?.content ?: "")
    }

    override suspend fun save(day: String, html: String, owner: String) {
        val result = MobileImprintRequests.api(owner).saveDailyReview(day, SaveReviewRequest(html))
        // Client errors other than 408 throw MobileImprintRejected; a 408 or a server error falls
        // through to IllegalStateException instead.
        if (result.code() in 400..499 && result.code() != 408) throw MobileImprintRejected()
        if (!result.isSuccessful) throw IllegalStateException("请求结果未确认")
        val envelope = result.body()
        if (envelope?.success != true) throw MobileImprintRejected()
    }
}
