/*
 * Defines the login failure reasons, each carrying the message shown to the user.
 */
package com.almevio.android.ui.login

enum class MobileWechatFailure(val message: String) {
  INVALID_CALLBACK("微信授权结果校验未通过（W02），请重新授权"),
  CALLBACK_MISSING("已返回 App，但未收到微信授权结果（W01）。请重试或使用邮箱登录"),
  NETWORK("请求未完成，请检查网络后重试"),
  UNAVAILABLE("微信登录暂不可用，请使用邮箱登录"),
  INVALID_CODE("验证码不正确或已过期，请重新获取"),
  CONFLICT("这个账号的绑定信息存在冲突，请换个邮箱或联系支持"),
  EXPIRED("微信授权已过期，请重新授权"),
}
