package com.almevio.android.ui.workspace

/** 里程碑横幅状态 */
data class MilestoneBannerState(
    val eligible: Boolean = false,
    val recordedDays: Int = 3,
    val rewardDays: Int = 7,
    val streakEligible: Boolean = false,
    val streakDays: Int = 7,
    val streakRewardDays: Int = 3,
    val trialExpiringDays: Int? = null,
)
