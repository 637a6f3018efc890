/*
 * Turns a server reply to a mobile WeChat login or binding request into either an email-binding
 * step (a temporary token and its lifetime) or a finished session (a token and a user). A status
 * outside 200..299, or a `success` flag that is not true, becomes a failure chosen from the error
 * code. Any missing, mistyped or contradictory field in a successful reply throws UNAVAILABLE
 * through reject.
 */
package com.almevio.android.ui.login

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.almevio.android.data.model.User

object MobileWechatContract {
  private val credential = Regex("^wxmb_[A-Za-z0-9_-]{43}$")

  fun decode(body: String, status: Int, binding: Boolean): MobileWechatReply {
    val root = JsonParser().parse(body).asJsonObject
    if (status !in 200..299 || root["success"]?.asBoolean != true) {
      // A missing errorCode becomes an empty string, so only the status can pick the failure.
      throw MobileWechatWireError(failure(root["errorCode"]?.asString.orEmpty(), status))
    }
    val data = root.getAsJsonObject("data") ?: reject()
    val emailRequired = data["requiresEmailBinding"]
      ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean }
      ?.asBoolean
      ?: reject()
    if (emailRequired) {
      // A binding request that again asks for email binding is contradictory, as is a reply that
      // mixes temp-token fields with session fields.
      if (binding || data.has("token") || data.has("user")) reject()
      val token = data["tempToken"]?.asString ?: reject()
      val lifetime = data["expiresIn"]?.asDouble ?: reject()
      // The lifetime must lie in (0, 600]: 600.0 passes, while 600.5, 0 and NaN are rejected.
      if (
        !credential.matches(token) ||
        !lifetime.isFinite() ||
        lifetime <= 0 ||
        lifetime > 600.0
      ) reject()
      return MobileWechatReply.Email(token, lifetime)
    }
    if (data.has("tempToken")) reject()
    val token = data["token"]
      ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }
      ?.asString
      ?: reject()
    val raw = data.getAsJsonObject("user") ?: reject()
    // The user id must be an integral JSON number.
    val exactIdentifier =
      raw["id"]
        ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }
        ?.asBigDecimal
        ?.stripTrailingZeros()
        ?.scale()
        ?.let { it <= 0 }
        ?: false
    if (!exactIdentifier) reject()
    val user = Gson().fromJson(raw, User::class.java) ?: reject()
    if (token.isBlank() || user.id <= 0 || MobileAuthRules.email(user.email.orEmpty()) == null) reject()
    return MobileWechatReply.Session(token, user)
  }

  /**
   * Order decides overlaps: a code containing both CONFLICT and EXPIRED maps to CONFLICT. Unknown
   * codes fall back on the status, so 503 gives UNAVAILABLE and 400 gives NETWORK.
   */
  private fun failure(code: String, status: Int): MobileWechatFailure =
    when {
      code.contains("CONFLICT") -> MobileWechatFailure.CONFLICT
      code == "WECHAT_MOBILE_CODE_INVALID" ||
        code.contains("EXPIRED") ||
        code.contains("BIND_USED") ||
        code.contains("BIND_INVALID") -> MobileWechatFailure.EXPIRED
      code == "WECHAT_MOBILE_EMAIL_CODE_INVALID" -> MobileWechatFailure.INVALID_CODE
      status >= 500 -> MobileWechatFailure.UNAVAILABLE
      else -> MobileWechatFailure.NETWORK
    }

  private fun reject(): Nothing = throw MobileWechatWireError(MobileWechatFailure.UNAVAILABLE)
}
