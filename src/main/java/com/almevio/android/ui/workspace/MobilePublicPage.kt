/*
 * Lists the public information pages, each carrying the title string shown for it.
 */
package com.almevio.android.ui.workspace

enum class MobilePublicPage(val title: String) {
    ABOUT("关于 Timarkin"),
    HELP("使用指南"),
    SUPPORT("帮助与售后"),
    DATA("数据处理与第三方说明"),
    AGREEMENT("服务说明"),
    CHANGELOG("客户端更新记录"),
    PRIVACY("隐私政策"),
    TERMS("用户协议"),
    FEEDBACK("意见反馈"),
    CONTACT("联系我们"),
    FAQ("常见问题")
}
