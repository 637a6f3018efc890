/*
 * Builds the rows of a lazy list for one public information page, chosen by the page enum. A
 * single instance is invoked with a LazyListScope, and each branch adds a header, body rows read
 * from the JSON data object, and buttons that call back into navigation, orders or the URI
 * handler. The copied state is shared: the support item receives it, and after any page's rows a
 * toast is added while it is true.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.UriHandler
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlin.collections.listOf

/**
 * Taking the scope as a plain parameter lets an instance stand wherever a LazyListScope receiver
 * lambda is expected, since Kotlin treats the two function types as interchangeable.
 */
private class MobilePublicLazyContent(
    private val page: MobilePublicPage,
    private val onFeedback: (() -> Unit)?,
    private val data: JsonObject,
    private val version: String,
    private val onPage: (MobilePublicPage) -> Unit,
    private val onNative: () -> Unit,
    private val uri: UriHandler,
    private val onOrders: () -> Unit,
    private val clipboard: ClipboardManager,
    private val copied: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Pages not listed here add no rows of their own, but the copied toast below can still
        // appear.
        when (page) {
            MobilePublicPage.ABOUT -> {
                scope.item { AboutHeader(version) }
                scope.item { AboutSection() }
                scope.item { AboutLinks(version, onPage, onNative) }
                scope.item { AboutFooter(uri) }
            }
            MobilePublicPage.HELP -> {
                // The feedback entry is shown only when a callback is supplied; passing null hides
                // it.
                if (onFeedback != null) scope.item { FeedbackItem(onFeedback) }
                scope.item { HelpHero() }
                // A missing or non-array "help" field becomes an empty array. Then items(0) adds
                // nothing and the fallback below shows instead.
                val help = data.get("help") as? JsonArray ?: JsonArray()
                scope.items(help.size(), itemContent = helpItems(help))
                if (help.size() == 0) scope.item { HelpFallback() }
                scope.item {
                    TextButton(onClick = onNative) { Text("查看示意动画") }
                    // Keying remember on onPage keeps one lambda instance across recompositions
                    // until the callback itself changes.
                    val support = remember(onPage) { { onPage(MobilePublicPage.SUPPORT) } }
                    TextButton(onClick = support) { Text("支持中心") }
                }
            }
            MobilePublicPage.SUPPORT -> {
                if (onFeedback != null) scope.item { TextButton(onClick = onFeedback) { Text("联系客服") } }
                scope.item { SupportHero() }
                scope.item {
                    PublicSection(
                        "付款后会员未到账",
                        listOf(
                            "先刷新会员状态和订单。若尚在处理中，请保留订单号；不要为了确认状态重复购买。",
                            "App Store 订单请在购买时的 iOS 端恢复购买，并核对同一账号权益。",
                        ),
                    )
                    TextButton(onClick = onOrders) { Text("返回订单页刷新状态") }
                }
                scope.item {
                    PublicSection(
                        "退款或重复扣款",
                        listOf(
                            "App Store 订单可在 Apple 购买记录或问题报告页面提交退款申请，由 Apple 审核。其他渠道订单请联系 Timarkin 客服核对。",
                        ),
                    )
                    TextButton(onClick = {
                        uri.openUri("https://reportaproblem.apple.com")
                    }) { Text("Apple 退款入口") }
                }
                // The clipboard and copied state go to this item, so it can set the flag that the
                // toast check reads.
                scope.item { SupportItem(clipboard, copied, uri) }
            }
            MobilePublicPage.DATA, MobilePublicPage.AGREEMENT -> {
                // Only the agreement page gets the legal header; the data page starts straight
                // with its rows.
                if (page == MobilePublicPage.AGREEMENT) scope.item { LegalHeader() }
                // The page picks the key: DATA reads "privacy", AGREEMENT reads "agreement". An
                // absent or non-array value yields no rows, which leaves only the footer.
                val rows = (
                    if (page == MobilePublicPage.DATA) {
                        data.get("privacy")
                    } else {
                        data.get("agreement")
                    }
                    ) as? JsonArray ?: JsonArray()
                scope.items(rows.size(), itemContent = privacyItems(rows))
                scope.item { PrivacyFooter(onPage, uri, page) }
            }
            MobilePublicPage.CHANGELOG -> {
                scope.item { ChangelogHeader(version) }
                scope.item { ChangelogItems(data) }
            }
            else -> Unit
        }
        // This check comes after the branch, so the toast is always the last item on every page
        // whenever copied is true.
        if (copied.value) scope.item { CopiedToast() }
    }
}
