/*
 * Shared color palette, defined as top-level Compose Color constants, with JvmName fixing the JVM
 * class name as ColorKt. Each literal is 0xAARRGGBB, so the leading byte sets opacity.
 */
@file:JvmName("ColorKt")

package com.almevio.android.ui.theme

import androidx.compose.ui.graphics.Color

// ===== 主色调 =====
val Primary = Color(0xFF5B5BD6) // 靛紫
val PrimaryVariant = Color(0xFF764BA2) // 紫
val Success = Color(0xFF10B981) // 绿 — 成功状态
val Warning = Color(0xFFF59E0B) // 橙黄 — 警告状态
val Danger = Color(0xFFEF4444) // 红
val Info = Color(0xFF3B82F6) // 蓝 — 信息提示

// ===== 深色背景渐变 =====
val BackgroundDark1 = Color(0xFF0A1628) // 深蓝
/**
 * Dark1 through Dark4 step from darkest to lightest.
 */
val BackgroundDark2 = Color(0xFF0D1B2E) // 深蓝
val BackgroundDark3 = Color(0xFF152238) // 深蓝
val BackgroundDark4 = Color(0xFF1A2942) // 深蓝

// ===== 卡片背景 =====
val CardBackground = Color(0x55141E30) // 半透明深蓝
/**
 * Same RGB as CardBackground, whose alpha 0x55 is 85 of 255, about 33%.
 */
val CardBackgroundOverlay = Color(0xD9141E30) // 深蓝 85%

// ===== 文字 =====
val TextPrimary = Color(0xFF1F2937) // 深灰蓝
val TextSecondary = Color(0xFF6B7280) // 中灰
val TextDisabled = Color(0xFF9CA3AF) // 淡灰
val TextWhite = Color(0xFFFFFFFF) // 纯白
val TextWhiteSecondary = Color(0xE6FFFFFF) // 90% 白色

// ===== 边框 =====
val BorderColor = Color(0xFFE5E7EB) // 浅灰边框
/**
 * Alpha 0x66 is 102 of 255, about 40% opaque.
 */
val BorderPrimary = Color(0x66667EEA) // 半透明紫边框

// ===== 输入框 =====
val InputBackground = Color(0x661E283C) // 深色半透明背景
val InputBackgroundFocused = Color(0x99232D41) // 深色聚焦 60%
val InputBorder = Color(0x99667EEA) // 紫色边框 60%
val TextPlaceholder = Color(0x99FFFFFF) // 白色占位符 60%

// ===== 小写别名（界面按这些名字导入，与上方同色） =====
@get:JvmName("primaryColor")
val primary: Color get() = Primary
@get:JvmName("textPrimaryColor")
val textPrimary: Color get() = TextPrimary
@get:JvmName("textSecondaryColor")
val textSecondary: Color get() = TextSecondary
@get:JvmName("dangerColor")
val danger: Color get() = Danger

// ===== 会员金 =====
val VipGoldStart = Color(0xFFF6D365)
val VipGoldEnd = Color(0xFFD4A24C)
