/*
 * Stand-in backend, account endpoints (captcha, registration, login, profile, WeChat stand-in).
 * Captchas are arithmetic challenges checked once; mail (verification links, login codes, reset
 * links) goes to the store's outbox; following a verification link marks the address verified.
 * WeChat can't be checked here: every WeChat code is answered with the email-binding step, and the
 * binding is done by a login code mailed to the address.
 */
package com.almevio.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID

object AuthModule : StubModule {
    private val random = SecureRandom()
    private val emailPattern = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

    private class Captcha(val answer: Int, val expires: Long)
    private class Pending(val token: String) { var verified = false }
    private class Code(val code: String, val expires: Long)

    override fun register(server: StubServer) {
        val store = server.store
        val captchas = mutableMapOf<String, Captcha>()
        val pending = mutableMapOf<String, Pending>()
        val codes = mutableMapOf<String, Code>()
        val wechatTickets = mutableMapOf<String, Long>()
        val avatars = mutableMapOf<String, ByteArray>()

        fun email(call: Call): String {
            val value = call.str("email")?.trim().orEmpty()
            if (!emailPattern.matches(value)) throw Reply.Failure(400, "请输入有效的邮箱地址", "EMAIL_INVALID")
            return value.lowercase()
        }

        fun checkCaptcha(call: Call) {
            val captcha = captchas.remove(call.str("captchaId").orEmpty())
            if (captcha == null || captcha.expires < System.currentTimeMillis() ||
                call.str("captchaAnswer")?.trim() != captcha.answer.toString()
            ) throw Reply.Failure(400, "验证码错误或已过期", "CAPTCHA_INVALID")
        }

        fun checkCode(address: String, code: String?, errorCode: String) {
            val sent = codes[address]
            if (sent == null || sent.expires < System.currentTimeMillis() || sent.code != code?.trim()) {
                throw Reply.Failure(400, "验证码错误或已过期", errorCode)
            }
            codes.remove(address)
        }

        fun session(account: Account): JsonObject = JsonObject().apply {
            addProperty("token", store.issueToken(account))
            add("user", userJson(account))
        }

        fun create(address: String, nickname: String, password: String): Account {
            if (store.account(address) != null) throw Reply.Failure(409, "该邮箱已注册", "EMAIL_EXISTS")
            if (nickname.isEmpty() || nickname.length > 20) throw Reply.Failure(400, "昵称长度为1-20个字符", "NICKNAME_INVALID")
            if (password.length < 6) throw Reply.Failure(400, "密码至少6位", "PASSWORD_TOO_SHORT")
            return Account(store.nextId(), address, password, nickname).also { store.accounts += it }
        }

        server.get("captcha/generate", open = true) { _ ->
            val a = 1 + random.nextInt(9)
            val b = 1 + random.nextInt(9)
            val id = UUID.randomUUID().toString()
            captchas[id] = Captcha(a + b, System.currentTimeMillis() + 300_000)
            Reply.ok(mapOf(
                "captchaId" to id,
                "captchaSvg" to "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"120\" height=\"40\"><text x=\"10\" y=\"26\">$a + $b = ?</text></svg>",
                "expiresIn" to 300,
            ))
        }

        server.post("auth/pre-register", open = true) { call ->
            val address = email(call)
            if (store.account(address) != null) throw Reply.Failure(409, "该邮箱已注册", "EMAIL_EXISTS")
            val entry = Pending(UUID.randomUUID().toString().replace("-", ""))
            pending[address] = entry
            store.send(address, "验证你的邮箱", "点击链接完成邮箱验证：${server.baseUrl}auth/verify-email?token=${entry.token}")
            Reply.ok(mapOf("email" to address), "验证邮件已发送")
        }

        // The link in the verification mail.
        server.get("auth/verify-email", open = true) { call ->
            val entry = pending.values.firstOrNull { it.token == call.query["token"] }
                ?: throw Reply.Failure(400, "验证链接无效或已过期", "VERIFY_TOKEN_INVALID")
            entry.verified = true
            Reply.ok(mapOf("emailVerified" to true), "邮箱验证成功")
        }

        server.get("auth/check-email-verification", open = true) { call ->
            Reply.ok(mapOf("emailVerified" to (pending[call.query["email"].orEmpty().trim().lowercase()]?.verified == true)))
        }

        server.post("auth/complete-registration", open = true) { call ->
            val address = email(call)
            if (pending[address]?.verified != true) throw Reply.Failure(400, "邮箱尚未验证", "EMAIL_NOT_VERIFIED")
            checkCaptcha(call)
            val account = create(address, call.str("nickname")?.trim().orEmpty(), call.str("password").orEmpty())
            pending.remove(address)
            Reply.ok(session(account), "注册成功")
        }

        server.post("auth/register", open = true) { call ->
            val address = email(call)
            checkCaptcha(call)
            Reply.ok(session(create(address, call.str("nickname")?.trim().orEmpty(), call.str("password").orEmpty())), "注册成功")
        }

        server.post("auth/login", open = true) { call ->
            val address = email(call)
            checkCaptcha(call)
            val account = store.account(address)
            if (account == null || account.password != call.str("password")) throw Reply.Failure(400, "邮箱或密码错误", "INVALID_CREDENTIALS")
            Reply.ok(session(account), "登录成功")
        }

        server.post("auth/send-login-code", open = true) { call ->
            val address = email(call)
            val code = (100000 + random.nextInt(900000)).toString()
            codes[address] = Code(code, System.currentTimeMillis() + 600_000)
            store.send(address, "登录验证码", "你的验证码是 $code，10分钟内有效。")
            Reply.ok(null, "验证码已发送")
        }

        server.post("auth/login-with-code", open = true) { call ->
            val address = email(call)
            val account = store.account(address) ?: throw Reply.Failure(404, "该邮箱未注册", "USER_NOT_FOUND")
            checkCode(address, call.str("code"), "CODE_INVALID")
            Reply.ok(session(account), "登录成功")
        }

        server.post("auth/forgot-password", open = true) { call ->
            val address = email(call)
            if (store.account(address) == null) throw Reply.Failure(404, "该邮箱未注册", "USER_NOT_FOUND")
            store.send(address, "重置密码", "点击链接重置密码：${server.baseUrl}auth/reset-password?token=${UUID.randomUUID()}")
            Reply.ok(null, "重置密码邮件已发送")
        }

        server.get("auth/me") { call -> Reply.ok(mapOf("user" to userJson(call.user()))) }

        server.put("auth/profile") { call ->
            val account = call.user()
            call.str("nickname")?.trim()?.let {
                if (it.isEmpty() || it.length > 20) throw Reply.Failure(400, "昵称长度为1-20个字符", "NICKNAME_INVALID")
                account.nickname = it
            }
            call.str("avatar")?.let { account.avatar = it }
            call.str("timezone")?.let { account.settings.addProperty("timezone", it) }
            call.body.getAsJsonObject("settings")?.entrySet()?.forEach { (key, value) -> account.settings.add(key, value) }
            // The fields of the user, plus a copy under "user" for the readers that look there.
            Reply.ok(userJson(account).apply { add("user", userJson(account)) })
        }

        server.post("auth/avatar/upload") { call ->
            val account = call.user()
            val bytes = multipartFile(call, "avatar") ?: throw Reply.Failure(400, "请选择头像图片", "AVATAR_MISSING")
            val name = "${account.id}-${store.nextId()}.jpg"
            avatars[name] = bytes
            account.avatar = "${server.baseUrl}uploads/avatars/$name"
            Reply.ok(mapOf("avatar" to account.avatar, "user" to userJson(account)), "头像已更新")
        }

        server.get("uploads/avatars/{name}", open = true) { call ->
            val bytes = avatars[call.params["name"]] ?: throw Reply.Failure(404, "文件不存在", "NOT_FOUND")
            Reply(200, com.google.gson.JsonNull.INSTANCE, bytes, "image/jpeg")
        }

        server.put("auth/password") { call ->
            val account = call.user()
            if ((call.str("oldPassword") ?: call.str("currentPassword")) != account.password) throw Reply.Failure(400, "原密码错误", "PASSWORD_WRONG")
            val next = call.str("newPassword").orEmpty()
            if (next.length < 6) throw Reply.Failure(400, "密码至少6位", "PASSWORD_TOO_SHORT")
            account.password = next
            Reply.ok(null, "密码已修改")
        }

        server.delete("auth/delete-account") { call ->
            val account = call.user()
            store.revokeTokens(account)
            store.accounts.remove(account)
            Reply.ok(null, "账号已删除")
        }

        server.post("auth/wechat/mobile-login", open = true) { call ->
            if (call.str("code").isNullOrBlank()) throw Reply.Failure(400, "微信授权码无效", "WECHAT_MOBILE_CODE_INVALID")
            val ticket = "wxmb_" + Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(32).also(random::nextBytes))
            wechatTickets[ticket] = System.currentTimeMillis() + 600_000
            Reply.ok(mapOf("requiresEmailBinding" to true, "tempToken" to ticket, "expiresIn" to 600))
        }

        server.post("auth/wechat/mobile-bind-email", open = true) { call ->
            val ticket = call.str("tempToken").orEmpty()
            val expires = wechatTickets[ticket]
            if (expires == null || expires < System.currentTimeMillis()) throw Reply.Failure(400, "绑定已过期，请重新授权", "WECHAT_MOBILE_BIND_INVALID")
            val address = email(call)
            checkCode(address, call.str("code"), "WECHAT_MOBILE_EMAIL_CODE_INVALID")
            wechatTickets.remove(ticket)
            val account = store.account(address)
                ?: create(address, address.substringBefore('@').take(20), UUID.randomUUID().toString())
            Reply.ok(session(account).apply { addProperty("requiresEmailBinding", false) }, "绑定成功")
        }
    }

    /** The account as the app's User reads it (unpaid: billing answers unpaid). */
    fun userJson(account: Account): JsonObject = JsonObject().apply {
        addProperty("id", account.id)
        addProperty("email", account.email)
        addProperty("nickname", account.nickname)
        addProperty("avatar", account.avatar)
        add("subscription", JsonObject().apply {
            addProperty("planType", "free")
            addProperty("status", "inactive")
            addProperty("isActive", false)
            addProperty("canExport", false)
        })
        addProperty("isVIP", false)
        addProperty("isPaidUser", false)
        addProperty("vipType", "free")
        addProperty("createdAt", account.createdAt)
        add("settings", account.settings.deepCopy().apply {
            if (!has("customTags")) add("customTags", JsonArray())
            if (!has("archivedTags")) add("archivedTags", JsonArray())
        })
        addProperty("timezone", account.settings.get("timezone")?.takeIf { it.isJsonPrimitive }?.asString ?: "Asia/Shanghai")
        add("tagColors", account.tagColors)
    }

    /** The bytes of the multipart part [name], or null. */
    fun multipartFile(call: Call, name: String): ByteArray? {
        val boundary = call.headers["content-type"]?.substringAfter("boundary=", "")?.trim('"')
            ?.takeIf { it.isNotEmpty() } ?: return null
        val body = call.bytes
        val delimiter = "--$boundary".toByteArray()
        var start = indexOf(body, delimiter, 0)
        while (start >= 0) {
            val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), start)
            if (headerEnd < 0) return null
            val next = indexOf(body, "\r\n--$boundary".toByteArray(), headerEnd)
            if (next < 0) return null
            val headers = String(body, start, headerEnd - start, Charsets.UTF_8)
            if (headers.contains("name=\"$name\"")) return body.copyOfRange(headerEnd + 4, next)
            start = next + 2
        }
        return null
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }
}
