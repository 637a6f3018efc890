/*
 * Decides whether a lifetime member should see the first-delivery modal and what the crown capsule
 * says, and stores a per-user "delivered" flag in shared preferences. parseLifetimeInfo pulls the
 * plan type, active state and member code from a server response, which are the first three inputs
 * of shouldShowFirstDeliveryModal. isLocalDelivered supplies that method's local flag. Once
 * markLocalDelivered has run for a user id, the modal stays hidden for that user on this device.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import com.google.gson.JsonObject

object MobileLifetimeBadgeRules {

    private const val PREF_NAME = "timarkin_lifetime_badge"

    fun shouldShowFirstDeliveryModal(
        planType: String?,
        isActive: Boolean,
        lifetimeMemberCode: String?,
        serverDelivered: Boolean,
        localDelivered: Boolean,
    ): Boolean {
        // The modal shows only when all of these hold: lifetime plan, active, a non-blank code,
        // and no delivery recorded by the server or the device.
        if (planType != "lifetime") return false
        if (!isActive) return false
        if (lifetimeMemberCode.isNullOrBlank()) return false
        return !serverDelivered && !localDelivered
    }

    fun capsuleText(isLifetime: Boolean, lifetimeMemberCode: String?): String {
        return if (isLifetime && !lifetimeMemberCode.isNullOrBlank()) {
            "👑 我的典藏专属号 $lifetimeMemberCode ›"
        } else {
            "👑 立即解锁典藏会员专属号 ›"
        }
    }

    /** Label/value rows of the identity dialog. */
    fun detailRows(isLifetime: Boolean, lifetimeMemberCode: String?, nickname: String): List<Pair<String, String>> =
        listOf(
            "昵称" to nickname,
            "会员身份" to if (isLifetime) "终身会员" else "未开通",
            "专属号" to (lifetimeMemberCode?.takeIf { isLifetime && it.isNotBlank() } ?: "—"),
        )

    fun greeting(nickname: String?): String = if (nickname.isNullOrBlank()) "欢迎成为终身会员" else "$nickname，欢迎成为终身会员"

    fun actionLabel(saving: Boolean): String = if (saving) "保存中…" else "我已收好"

    fun isLocalDelivered(context: Context, userId: Int): Boolean {
        // The key includes the user id, so each account on one device keeps its own flag, and an
        // absent key reads as false.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getBoolean("delivered_$userId", false)
    }

    fun markLocalDelivered(context: Context, userId: Int) {
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean("delivered_$userId", true)
            .apply()
    }

    fun parseLifetimeInfo(response: JsonObject): Triple<String?, Boolean, String?> {
        val data = response.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: return Triple(null, false, null)
        val subscription = data.get("subscription")?.takeIf { it.isJsonObject }?.asJsonObject
        val access = data.get("access")?.takeIf { it.isJsonObject }?.asJsonObject

        val planType = subscription?.get("planType")?.libString()
        // Elvis binds tighter than ==, so access.active wins when present and
        // subscription.isActive is only a fallback. If neither is present, null == true gives
        // false.
        val isActive = access?.get("active")?.libBool() ?: subscription?.get("isActive")?.libBool() == true
        val lifetimeCode = subscription?.get("lifetimeMemberCode")?.libString()
            ?: data.get("lifetimeMemberCode")?.libString()
        // A blank code becomes null, so callers see either a real code or nothing.
        return Triple(planType, isActive, lifetimeCode?.takeIf { it.isNotBlank() })
    }
}
