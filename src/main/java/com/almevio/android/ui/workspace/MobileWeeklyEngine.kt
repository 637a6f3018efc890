/*
 * Wraps the weekly-journal and AI-draft endpoints of MobileLibraryAPI in suspend functions that
 * return a parsed Journal, a list of Entry, or a DraftResult. Every request goes through call,
 * which turns an account switch during the request into a CancellationException, so coroutine
 * callers treat it as cancellation rather than failure. Journal responses are parsed with the
 * weekStart that was requested.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.almevio.android.ui.workspace.MobileWeeklyRules.DraftResult
import com.almevio.android.ui.workspace.MobileWeeklyRules.Entry
import com.almevio.android.ui.workspace.MobileWeeklyRules.Journal
import com.almevio.android.ui.workspace.MobileWeeklyRules.draftToHtml
import com.almevio.android.ui.workspace.MobileWeeklyRules.parseJournal
import com.almevio.android.ui.workspace.MobileWeeklyRules.parseList
import com.almevio.android.ui.workspace.MobileWeeklyRules.payload
import java.util.concurrent.CancellationException

internal class MobileWeeklyEngine(private val api: MobileLibraryAPI, private val owner: () -> String?) {
  /**
   * A null, empty or whitespace-only owner counts as signed out, and the request is cancelled
   * before anything is sent.
   */
  private fun token(): String = owner()?.takeIf { it.isNotBlank() } ?: throw CancellationException("账号已切换")

  // Drops the response if the signed-in account changed while the request was running.
  private suspend fun call(path: String, method: String = "GET", body: JsonObject? = null): JsonObject {
    // The value is only compared after the response arrives and is not passed to api.call; for
    // example, if owner changes from "a" to "b" or null, the response is discarded.
    val expected = token()
    val response = api.call(path, method, body)
    if (owner() != expected) throw CancellationException("账号已切换")
    return response
  }

  suspend fun load(weekStart: String): Journal = parseJournal(weekStart, call("/weekly-journals/$weekStart"))
  suspend fun list(): List<Entry> = parseList(call("/weekly-journals"))
  suspend fun save(weekStart: String, theme: String, content: String, score: Int?): Journal =
    parseJournal(weekStart, call("/weekly-journals/$weekStart", "PUT", payload(theme, content, score)))

  suspend fun saveScore(weekStart: String, score: Int?): Journal {
    // The body holds only the score key, and a null score is sent as an explicit JSON null instead
    // of leaving the key out.
    val body = JsonObject().also { body -> if (score == null) body.add("score", JsonNull.INSTANCE) else body.addProperty("score", score) }
    return parseJournal(weekStart, call("/weekly-journals/$weekStart", "PUT", body))
  }

  suspend fun publish(journal: Journal): Journal =
    parseJournal(journal.weekStart, call("/weekly-journals/${journal.weekStart}/publish", "POST", payload(journal.theme, journal.content, journal.score)))

  suspend fun unlock(weekStart: String): Journal = parseJournal(weekStart, call("/weekly-journals/$weekStart/unlock", "POST", JsonObject()))

  suspend fun delete(weekStart: String) {
    val body = call("/weekly-journals/$weekStart", "DELETE", JsonObject())
    // Only a primitive success value of true counts as success; a missing, non-primitive or false
    // value throws IllegalStateException.
    check(body["success"]?.takeIf { it.isJsonPrimitive }?.asBoolean == true) { "删除没有成功，请重试" }
  }

  suspend fun generateDraft(weekStart: String): DraftResult {
    val body = call("/ai/weekly-journal-draft?weekStart=$weekStart")
    if (body["success"]?.takeIf { it.isJsonPrimitive }?.asBoolean == true) {
      // Falls back to the top-level body when data is absent or not an object.
      val data = body["data"]?.takeIf { it.isJsonObject }?.asJsonObject ?: body
      val theme = data["theme"]?.takeIf { it.isJsonPrimitive }?.asString ?: data["title"]?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
      // Keys are tried in order: draft, content, then html. If all are missing, draftToHtml
      // receives an empty string, and the blank check rejects a blank result.
      val raw = data["draft"]?.takeIf { it.isJsonPrimitive }?.asString
        ?: data["content"]?.takeIf { it.isJsonPrimitive }?.asString
        ?: data["html"]?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
      val html = draftToHtml(raw)
      check(html.isNotBlank()) { "AI 暂未生成有效周记草稿，请稍后重试" }
      return DraftResult(theme, html, data["firstFreeTrialUsed"]?.takeIf { it.isJsonPrimitive }?.asBoolean == true)
    }
    val code = body["code"]?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
    val message = body["message"]?.takeIf { it.isJsonPrimitive }?.asString ?: "AI 周记草稿生成失败"
    // The code is matched case-insensitively, so "quota_exceeded" yields "VIP_REQUIRED:" followed
    // by the message, a prefix callers can test. Other failures throw the plain message.
    if (code.contains("VIP", true) || code.contains("LIMIT", true) || code.contains("QUOTA", true) || message.contains("会员")) {
      throw IllegalStateException("VIP_REQUIRED:$message")
    }
    error(message)
  }
}
