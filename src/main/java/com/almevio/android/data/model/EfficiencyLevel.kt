/*
 * Sorts a progress ratio into three levels, each carrying labels and a text builder that takes a
 * percentage.
 */
package com.almevio.android.data.model

/**
 * Efficiency level
 */
enum class EfficiencyLevel(
    val displayName: String,
    val icon: String,
    val description: (Int) -> String
) {
    /**
     * A percentage of 80 shows 20 here.
     */
    HIGH(
        displayName = "高效",
        icon = "bolt",
        description = { percentage -> "进度超前预期 ${100 - percentage}%" }
    ),
    NORMAL(
        displayName = "正常",
        icon = "check_circle",
        description = { "进度符合预期" }
    ),
    LOW(
        displayName = "低效",
        icon = "warning",
        description = { percentage -> "进度落后预期 ${percentage - 100}%" }
    );

    companion object {
        /**
         * A ratio of 0.9 gives HIGH, 1.1 gives NORMAL, and 1.2 or above, or NaN, gives LOW.
         */
        fun fromRatio(ratio: Double): EfficiencyLevel {
            return when {
                ratio < 1.0 -> HIGH
                ratio < 1.2 -> NORMAL
                else -> LOW
            }
        }
    }
}
