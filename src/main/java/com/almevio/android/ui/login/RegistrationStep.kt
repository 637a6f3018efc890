package com.almevio.android.ui.login

/**
 * 注册流程步骤
 */
enum class RegistrationStep {
    /** 初始状态 */
    INITIAL,
    /** 邮件已发送 */
    EMAIL_SENT,
    /** 邮箱已验证 */
    EMAIL_VERIFIED,
    /** 注册完成 */
    COMPLETED
}
