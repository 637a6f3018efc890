/*
 * Holds a user's membership state and price table, built by parse from a rights response and an
 * optional public pricing response, and derives labels and price arithmetic from them. The title
 * and subtitle getters pick labels in a fixed priority: lifetime, then trial, then active, then
 * free. The amount helpers read pricing entries keyed by plan name, such as "monthly", "yearly"
 * and "lifetime", and format them through MobilePortalRules.money. A price that is missing,
 * non-finite or not positive counts as absent, so every derived figure then falls back to null or
 * 0.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject
import java.util.Locale
import kotlin.math.roundToInt

data class MobileMemberInfo(
    val plan: String,
    val active: Boolean,
    val trial: Boolean,
    val remaining: Int?,
    val end: String,
    val limits: JsonObject,
    val pricing: JsonObject,
    val lifetimeMemberCode: String? = null,
    val lifetimeMemberRank: Int? = null,
    val lifetimeSeatRange: String? = null,
) {
    val lifetime: Boolean get() = plan == "lifetime"
    val title: String
        get() = when {
            lifetime -> "终身会员"
            trial -> "新用户体验期"
            active -> MobilePortalRules.planName(plan)
            else -> "免费版"
        }
    val subtitle: String
        get() = when {
            lifetime -> "长期有效，无需重复购买"
            trial -> "体验结束后回到免费版，已有记录保留"
            active -> "同一账号权益跨端同步"
            else -> "基础记录永久免费，已有记录保留"
        }

    fun amountNumber(key: String): Double? {
        val amount = pricing.get(key).libObject().let { obj ->
            obj.get("amount")?.libNumber()
        }
        return amount?.takeIf { it.isFinite() && it > 0 }
    }

    fun amount(key: String): String? = amountNumber(key)?.let(MobilePortalRules::money)

    fun originalNumber(key: String): Double? {
        val original = pricing.get(key).libObject().let { obj ->
            obj.get("originalAmount")?.libNumber()
        }
        return original?.takeIf { it.isFinite() && it > 0 }
    }

    fun originalAmount(key: String): String? = originalNumber(key)?.let(MobilePortalRules::money)

    fun saveAmount(key: String): Int {
        val current = amountNumber(key) ?: return 0
        val original = originalNumber(key) ?: return 0
        // Example: amount 168 against original 298 gives 130. An original at or below the amount
        // gives 0, never a negative number.
        return if (original > current) (original - current).roundToInt() else 0
    }

    /** 年额 ÷ 12。 */
    fun yearlyMonthlyAvg(): String? =
        amountNumber("yearly")?.let { MobilePortalRules.money(it / 12.0) }

    /** 年额 ÷ 365 日均。 */
    fun yearlyDailyAvg(): String? =
        amountNumber("yearly")?.let { yearly ->
            String.format(Locale.US, "%.2f", yearly / 365.0)
        }

    /** 月付 ×12 对比年付节省元。 */
    fun yearlySaveVsMonthly(): Int {
        val monthly = amountNumber("monthly") ?: return 0
        val yearly = amountNumber("yearly") ?: return 0
        // Example: monthly 18 and yearly 168 give 216 − 168 = 48 saved.
        val yearAtMonthly = monthly * 12
        val saved = yearAtMonthly - yearly
        return if (saved > 0) saved.roundToInt() else 0
    }

    /** 仅 lifetime 方案且早鸟活动开启、有剩余名额数据时返回。 */
    fun earlyBird(key: String): MobileEarlyBirdInfo? {
        if (key != "lifetime") return null
        val eb = pricing.get(key).libObject().get("earlyBird").libObject()
        if (eb.get("active")?.libBool() != true) return null
        val remaining = eb.get("remaining")?.libNumber()?.toInt() ?: return null
        val limit = eb.get("limit")?.libNumber()?.toInt() ?: 0
        // pct is the share already taken. With limit 100 and remaining 30, used is 70, so pct is
        // 70. coerceIn clamps the result when remaining is above the limit, and a missing or zero
        // limit gives 0.
        val used = limit - remaining
        val pct = if (limit > 0) ((used * 100f) / limit).roundToInt().coerceIn(0, 100) else 0
        val label = eb.get("label")?.libString()?.takeIf { it.isNotBlank() } ?: "早鸟限量"
        return MobileEarlyBirdInfo(label, remaining, limit, pct)
    }

    companion object {
        fun parse(response: JsonObject, publicPricing: JsonObject? = null): MobileMemberInfo {
            // A missing planType or active flag throws instead of defaulting, so an unconfirmed
            // rights state is never shown as free.
            val data = MobileLibraryRules.data(response)
            val subscription = data.get("subscription").libObject()
            val access = data.get("access").libObject()
            val plan = subscription.get("planType")?.libString()
                ?: throw IllegalStateException("权益状态未确认")
            val active = access.get("active")?.libBool() ?: subscription.get("isActive")?.libBool()
                ?: throw IllegalStateException("权益状态未确认")
            val pricingData = publicPricing
                ?.let { runCatching { MobileLibraryRules.data(it) }.getOrNull() }
                ?: JsonObject()
            // deepCopy keeps the response's own limits object unchanged. Public pricing limits are
            // added afterwards and replace entries with the same name.
            val limits = access.get("limits").libObject().deepCopy().apply {
                pricingData.get("limits").libObject().entrySet().forEach { (k, v) -> add(k, v) }
            }
            // Public pricing is used only when its "pricing" member is an actual JsonObject.
            val pricing = pricingData.get("pricing") as? JsonObject ?: data.get("pricing").libObject()
            val lifetimeMemberCode = subscription.get("lifetimeMemberCode")?.libString()
                ?: data.get("lifetimeMemberCode")?.libString()
            val lifetimeMemberRank = subscription.get("lifetimeMemberRank")?.libNumber()?.toInt()
                ?: data.get("lifetimeMemberRank")?.libNumber()?.toInt()
            // The seat range prefers the public plans.lifetime entry over the lifetime entry in
            // the chosen pricing table.
            val lifetimeSeatRange = pricingData.get("plans").libObject().get("lifetime").libObject()
                .get("seatRange")?.libString()
                ?: pricing.get("lifetime").libObject().get("seatRange")?.libString()
            return MobileMemberInfo(
                plan = plan,
                active = active,
                trial = access.get("isTrial")?.libBool() ?: (plan == "free" && active),
                remaining = subscription.get("remainingDays")?.libNumber()?.toInt(),
                end = (subscription.get("endDate")?.libString() ?: "").take(10),
                limits = limits,
                pricing = pricing,
                lifetimeMemberCode = lifetimeMemberCode?.takeIf { it.isNotBlank() },
                lifetimeMemberRank = lifetimeMemberRank,
                lifetimeSeatRange = lifetimeSeatRange?.takeIf { it.isNotBlank() },
            )
        }
    }
}
