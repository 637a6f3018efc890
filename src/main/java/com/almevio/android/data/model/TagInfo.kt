/*
 * Holds a tag's Gson-deserialized name, count, color name, last-used timestamp and hierarchy flag,
 * and derives a Chinese-format last-used date and a Compose Color from them.
 */
package com.almevio.android.data.model

import androidx.compose.ui.graphics.Color
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 标签信息
 */
data class TagInfo(
    @SerializedName("name") val name: String,
    @SerializedName("count") val count: Int = 0,
    @SerializedName("color") val color: String? = null,
    @SerializedName("lastUsed") val lastUsed: String? = null,
    @SerializedName("isHierarchical") val isHierarchical: Boolean = false
) {
    val formattedLastUsed: String
        get() {
            if (lastUsed == null) return "未使用"
            return try {
                // Only the leading yyyy-MM-dd part is parsed, so any time suffix is ignored.
                val dateStr = lastUsed.take(10)
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val date = sdf.parse(dateStr)
                // A null parse or any exception yields the same placeholder as a missing
                // timestamp.
                SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(date ?: return "未使用")
            } catch (e: Exception) { "未使用" }
        }

    /**
     * Unmatched or null color names fall back to 0xFF2196F3.
     */
    val colorInt: Color
        get() = when (color) {
            "blue" -> Color.Blue
            "red" -> Color.Red
            "green" -> Color.Green
            "yellow" -> Color(0xFFFFEB3B)
            "orange" -> Color(0xFFFF9800)
            "purple" -> Color(0xFF9C27B0)
            "pink" -> Color(0xFFE91E63)
            "gray" -> Color.Gray
            else -> Color(0xFF2196F3)
        }
}
