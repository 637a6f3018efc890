/*
 * Holds the banner's rules and one stored string under key "seen" in a private preferences file:
 * text builds the message, and unseen compares that stored value with current's installed version
 * name.
 */
package com.almevio.android.ui.workspace

import android.content.Context

/**
 * 「首次打开新版本提示」纯规则 + 已读状态存取。
 */
object MobileWhatsNewRules {
    const val TAGLINE = "3.0 主题试衣间、AI 标签顾问与双色推荐、安排待办子任务筛选全面升级"

    fun text(version: String) = "已更新到 v$version · $TAGLINE"

    private const val PREFS = "mobile_whats_new"

    /** 版本未变化（已读）后永不再展示；版本升级（发版）重新浮现一次。 */
    fun unseen(seenVersion: String?, current: String): Boolean {
        // A null seen value on first launch with "3.0" shows the bar, and a blank current version
        // never does.
        return current.isNotBlank() && seenVersion != current
    }

    fun seen(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("seen", null)

    fun markSeen(context: Context, version: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString("seen", version).apply()
    }

    /**
     * Any lookup failure or null versionName yields "", which unseen always rejects.
     */
    fun current(context: Context): String = try {
        @Suppress("DEPRECATION")
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Throwable) {
        ""
    }
}
