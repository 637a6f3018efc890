/*
 * Stateless checks for the sign-in and registration form: it pulls out the arithmetic captcha
 * prompt, normalises an email, and picks the first blocking message for a requested action. error
 * runs in a fixed order: agreement, route, email, the login-only route check, fields for the
 * action, then captcha. The earliest failure wins, so later steps can assume the earlier ones
 * passed.
 */
package com.almevio.android.ui.login

object MobileAuthRules {

    // Pulls the arithmetic question (e.g. "3 + 4 = ?") out of the raw captcha text.
    fun challengeText(raw: String): String =
        Regex("[0-9]+\\s*[+\\-×*÷/]\\s*[0-9]+\\s*=\\s*\\?")
            .find(raw)
            ?.value ?: "点击刷新"

    // Returns the trimmed address when it is valid, otherwise null.
    fun email(input: String): String? {
        // Trimming first means the length cap and the pattern both judge the value that is
        // returned.
        val value = input.trim()
        // The 254-character cap is checked before the regex runs.
        if (value.length > 254) return null
        return value.takeIf {
            Regex("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,64}$").matches(it)
        }
    }

    // Returns the first validation message for the action, or null when it may proceed.
    fun error(
        action: MobileAuthAction,
        draft: MobileAuthDraft,
        state: MobileAuthState
    ): String? {
        if (!state.agreed) return "请先阅读并勾选同意协议"
        // WELCOME and GUEST are rejected for every action, CAPTCHA included.
        if (state.route !in setOf(MobileEntryRoute.LOGIN, MobileEntryRoute.REGISTER)) {
            return "请先进入登录或注册页"
        }
        // A captcha refresh needs only agreement and a login or register route, with no email.
        if (action == MobileAuthAction.CAPTCHA) return null

        // Later comparisons against sentEmail and verifiedEmail use this trimmed form.
        val email = email(draft.email) ?: return "请输入有效的邮箱地址"

        // These four actions require the LOGIN route, while SEND_REGISTRATION and the registration
        // checks require REGISTER below.
        if (action in setOf(
                MobileAuthAction.SEND_CODE,
                MobileAuthAction.CODE_LOGIN,
                MobileAuthAction.PASSWORD_LOGIN,
                MobileAuthAction.RESET_PASSWORD
            ) && state.route != MobileEntryRoute.LOGIN
        ) {
            return "请先进入登录页"
        }

        when (action) {
            MobileAuthAction.CODE_LOGIN ->
                if (!Regex("^[0-9]{6}$").matches(draft.code)) {
                    return "请输入邮箱收到的 6 位数字验证码"
                }
            MobileAuthAction.PASSWORD_LOGIN ->
                if (draft.password.isEmpty()) return "请输入密码"
            MobileAuthAction.SEND_REGISTRATION -> {
                if (state.route != MobileEntryRoute.REGISTER) return "请先进入注册页"
            }
            MobileAuthAction.CHECK_REGISTRATION -> {
                if (
                    state.route != MobileEntryRoute.REGISTER ||
                    state.stage != MobileRegistrationStage.SENT ||
                    email != state.sentEmail
                ) {
                    return "请先向这个邮箱发送验证邮件"
                }
            }
            MobileAuthAction.COMPLETE_REGISTRATION -> {
                if (
                    state.route != MobileEntryRoute.REGISTER ||
                    state.stage != MobileRegistrationStage.VERIFIED ||
                    email != state.verifiedEmail
                ) {
                    return "请先验证这个邮箱"
                }
                // Length is measured after trimming, so an all-space nickname fails and "  Al "
                // counts as 2.
                if (draft.nickname.trim().length !in 1..20) return "昵称需要 1～20 个字符"
                // The password is not trimmed, so spaces count toward the 6.
                if (draft.password.length < 6) return "密码至少 6 位"
            }
            else -> Unit
        }

        // Only these two actions need the captcha; code login and sending do not.
        if (action in setOf(
                MobileAuthAction.PASSWORD_LOGIN,
                MobileAuthAction.COMPLETE_REGISTRATION
            )
        ) {
            val challenge = state.challenge
            // A null challenge and an empty id both fail through the safe call.
            if (challenge?.id.isNullOrEmpty()) return "请刷新图形验证码"
            // Only blankness is checked here; whether the answer is right is not judged.
            if (draft.answer.isBlank()) return "请输入图形验证码的计算结果"
        }
        return null
    }
}
