/*
 * Stand-in backend, daily reviews (印记): one day's review (404 when none), a range, short
 * summaries of a range, save (plain text and word count derived from the HTML) and delete, and
 * totals, kept per account.
 */
package com.almevio.stub

import com.google.gson.JsonObject

object DailyReviewsModule : StubModule {
    override fun register(server: StubServer) {
        server.get("daily-reviews/range/{start}/{end}") { call -> Reply.ok(range(call)) }
        server.get("daily-reviews/summaries/{start}/{end}") { call ->
            Reply.ok(range(call).map { review ->
                val html = Rows.text(review, "content").orEmpty()
                JsonObject().apply {
                    addProperty("date", Rows.text(review, "date"))
                    addProperty("excerpt", Rows.text(review, "plainContent").orEmpty().take(60))
                    addProperty("firstImage", Regex("<img[^>]*src=\"([^\"]+)\"").find(html)?.groupValues?.get(1))
                    addProperty("wordCount", review.get("wordCount").asInt)
                }
            })
        }
        server.get("daily-reviews/statistics") { call ->
            val reviews = call.user().table("daily_reviews")
            Reply.ok(JsonObject().apply {
                addProperty("totalReviews", reviews.size)
                addProperty("totalWords", reviews.sumOf { it.get("wordCount").asInt })
            })
        }
        server.get("daily-reviews/{date}") { call ->
            Reply.ok(call.user().table("daily_reviews").firstOrNull { Rows.text(it, "date") == call.params["date"] }
                ?: throw Reply.Failure(404, "当日暂无复盘", "NOT_FOUND"))
        }
        server.put("daily-reviews/{date}") { call ->
            val reviews = call.user().table("daily_reviews")
            val date = call.params["date"].orEmpty()
            val content = call.str("content") ?: throw Reply.Failure(400, "内容不能为空", "VALIDATION")
            val row = reviews.firstOrNull { Rows.text(it, "date") == date } ?: JsonObject().apply {
                addProperty("id", server.store.nextId())
                addProperty("date", date)
                addProperty("createdAt", Rows.now())
                reviews += this
            }
            val plain = plain(content)
            row.addProperty("content", content)
            row.addProperty("plainContent", plain)
            row.addProperty("wordCount", plain.count { !it.isWhitespace() })
            row.addProperty("updatedAt", Rows.now())
            Reply.ok(row)
        }
        server.delete("daily-reviews/{date}") { call ->
            call.user().table("daily_reviews").removeAll { Rows.text(it, "date") == call.params["date"] }
            Reply.ok(null, "复盘已删除")
        }
    }

    private fun range(call: Call): List<JsonObject> {
        val start = call.params["start"].orEmpty()
        val end = call.params["end"].orEmpty()
        return call.user().table("daily_reviews").filter { Rows.text(it, "date").orEmpty() in start..end }.sortedBy { Rows.text(it, "date") }
    }

    /** The review's text without tags: block ends become line breaks. */
    fun plain(html: String): String = html
        .replace(Regex("<(br|/p|/div|/li|/h[1-6])[^>]*>", RegexOption.IGNORE_CASE), "\n")
        .replace(Regex("<[^>]*>"), "")
        .replace("&nbsp;", " ")
        .lines().map { it.trim() }.filter { it.isNotEmpty() }.joinToString("\n")
}
