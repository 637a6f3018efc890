package com.almevio.android.data.model

// ---- 默认快速按钮 ----

val defaultQuickButtons = listOf(
    QuickButton(emoji = "👥", name = "会议", tags = listOf("工作"), startTime = "09:00", endTime = "10:00", sortOrder = 0),
    QuickButton(emoji = "📚", name = "阅读", tags = listOf("学习"), startTime = "20:00", endTime = "21:00", sortOrder = 1),
    QuickButton(emoji = "💻", name = "开发", tags = listOf("工作"), startTime = "10:00", endTime = "12:00", sortOrder = 2),
    QuickButton(emoji = "🏃", name = "健身", tags = listOf("健康"), startTime = "07:00", endTime = "08:00", sortOrder = 3),
    QuickButton(emoji = "💡", name = "灵感", tags = listOf("学习"), startTime = "09:00", endTime = "10:00", sortOrder = 4),
    QuickButton(emoji = "🛒", name = "购物", tags = listOf("生活"), startTime = "14:00", endTime = "15:00", sortOrder = 5),
    QuickButton(emoji = "✉️", name = "处理邮件", tags = listOf("工作"), startTime = "09:00", endTime = "09:30", sortOrder = 6),
    QuickButton(emoji = "😴", name = "补眠", tags = listOf("生活"), startTime = "22:00", endTime = "07:00", sortOrder = 7)
)
