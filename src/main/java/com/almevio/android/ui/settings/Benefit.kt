package com.almevio.android.ui.settings

// ── Free vs VIP benefit ──────────────────────────────────

private data class Benefit(
    val icon: String,
    val name: String,
    val freeValue: String,
    val vipValue: String,
)
