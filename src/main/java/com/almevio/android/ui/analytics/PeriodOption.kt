package com.almevio.android.ui.analytics

/**
 * An immutable period choice made of a value, a name, a range string and a VIP-required flag.
 */
data class PeriodOption(
    val value: String,
    val name: String,
    val range: String,
    val vipRequired: Boolean
)
