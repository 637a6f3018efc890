/*
 * Turns a Gson response object into a MilestoneBannerState, or returns null when success is not
 * true or data is not an object. Missing or mistyped fields in milestoneTrial, streakReward,
 * access and subscription fall back to false or to fixed defaults instead of failing, so a partial
 * payload still yields a state.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject

internal object MobileMilestoneTrialRules {
    fun parse(raw: JsonObject): MilestoneBannerState? {
        val success = raw.get("success")?.takeIf { it.isJsonPrimitive }?.asBoolean
        if (success != true) return null

        val data = raw.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
        val trial = data.get("milestoneTrial")?.takeIf { it.isJsonObject }?.asJsonObject
        // A missing trial object, a missing key and a non-primitive value all read as false here.
        val eligible = trial?.get("eligible")?.booleanOrFalse() == true
        val claimed = trial?.get("claimed")?.booleanOrFalse() == true
        // The same fallback of 3 applies whether the key or the whole trial object is missing, and
        // a value of 0 or less is later raised to 1.
        val recordedDays = trial?.intOr("recordedDays", 3) ?: 3
        val rewardDays = trial?.intOr("rewardDays", 7) ?: 7

        val streakReward = data.get("streakReward")?.takeIf { it.isJsonObject }?.asJsonObject
        val streakEligible = streakReward?.get("eligible")?.booleanOrFalse() == true
        val streakClaimed = streakReward?.get("claimed")?.booleanOrFalse() == true
        val streakDays = streakReward?.intOr("streakDays", 7) ?: 7
        val streakRewardDays = streakReward?.intOr("rewardDays", 3) ?: 3

        val isTrial = data.get("access")?.takeIf { it.isJsonObject }?.asJsonObject?.get("isTrial")?.booleanOrFalse() == true
        // Fractions truncate toward zero, so 2.7 becomes 2, and a non-numeric string yields null
        // instead of an exception.
        val remainingDays = data.get("subscription")?.takeIf { it.isJsonObject }?.asJsonObject
            ?.get("remainingDays")?.takeIf { it.isJsonPrimitive }
            ?.let { runCatching { it.asDouble.toInt() }.getOrNull() }
        return MilestoneBannerState(
            visible = eligible && !claimed,
            targetDays = recordedDays.coerceAtLeast(1),
            rewardDays = rewardDays.coerceAtLeast(1),
            streakEligible = streakEligible && !streakClaimed,
            streakTargetDays = streakDays.coerceAtLeast(1),
            streakRewardDays = streakRewardDays.coerceAtLeast(1),
            // Only shown for trial access with one or two days left.
            vipMessageDays = remainingDays?.takeIf { isTrial && it in 1..2 },
        )
    }

    // Non-numeric values fall back instead of throwing.
    private fun JsonObject.intOr(name: String, fallback: Int): Int =
        get(name)?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asDouble.toInt() }.getOrNull() } ?: fallback

    /**
     * Objects, arrays and JSON null give false without being read, while a primitive such as the
     * string "true" goes through Gson's asBoolean.
     */
    private fun com.google.gson.JsonElement.booleanOrFalse(): Boolean =
        isJsonPrimitive && asBoolean
}
