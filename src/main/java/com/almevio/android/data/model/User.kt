/*
 * Holds the Gson-deserialized account record, whose omitted JSON fields stay null or false.
 * getActualVIPStatus checks fields in a fixed priority order, so that order decides the answer
 * when fields disagree.
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * 用户账户信息
 * 
 * 核心字段:
 * - id: 用户ID
 * - email: 邮箱地址
 * - nickname: 用户昵称
 * - avatar: 头像URL
 * - subscription: 完整的会员信息
 * - isVIP: VIP标记
 */
data class User(
    @SerializedName("id")
    val id: Int,
    
    @SerializedName("email")
    val email: String,
    
    @SerializedName("nickname")  // 用户昵称字段映射
    val nickname: String? = null,
    
    @SerializedName("avatar")  // 用户头像URL字段映射
    val avatar: String? = null,
    
    @SerializedName("subscription")
    val subscription: Subscription? = null,
    
    @SerializedName("isVIP")
    val isVIP: Boolean = false,
    
    @SerializedName("isPaidUser")
    val isPaidUser: Boolean? = null,
    
    @SerializedName("vipType")
    val vipType: String? = null,
    
    @SerializedName("vipExpiresAt")
    val vipExpiresAt: String? = null,
    
    @SerializedName("createdAt")
    val createdAt: String? = null,
    
    @SerializedName("settings")
    val settings: UserSettings? = null,
    
    @SerializedName("timezone")
    val timezone: String? = null,
    
    @SerializedName("tagColors")
    val tagColors: Map<String, String>? = null  // 标签颜色映射
) {
    /**
     * 获取实际的VIP状态
     * 综合判断：
     * 1. subscription对象存在时，以其isPaidUser为准
     * 2. 否则由其他VIP字段判断用户是否是VIP
     */
    val actualVIPStatus: Boolean @JvmName("actualVIPStatus") get() = getActualVIPStatus()
    val displayName: String @JvmName("displayName") get() = getDisplayName()
    val VIPIcon: String @JvmName("VIPIcon") get() = getVIPIcon()
    val VIPPlanName: String @JvmName("VIPPlanName") get() = getVIPPlanName()

    fun getActualVIPStatus(): Boolean {
        // 检查 subscription.isPaidUser 字段
        if (subscription != null) {
            // A present subscription settles the result, so later checks never run; for example, a
            // non-paid subscription with isVIP true still returns false.
            val subscriptionVIPStatus = subscription.isPaidUser()
            android.util.Log.d("User", "🔍 VIP判断 - Subscription: isActive=${subscription.isActive}, planType=${subscription.planType}, isPaidUser=$subscriptionVIPStatus")
            return subscriptionVIPStatus
        }
        
        // 其次检查直接的isVIP字段
        if (isVIP) {
            android.util.Log.d("User", "🔍 VIP判断 - 使用isVIP字段: true")
            return true
        }
        
        // 检查isPaidUser字段
        if (isPaidUser == true) {
            android.util.Log.d("User", "🔍 VIP判断 - 使用isPaidUser字段: true")
            return true
        }
        
        // 检查vipType字段
        if (!vipType.isNullOrEmpty() && vipType != "none" && vipType != "free") {
            // Any non-empty vipType except the exact strings "none" and "free" counts as VIP; the
            // match is case-sensitive.
            android.util.Log.d("User", "🔍 VIP判断 - 使用vipType字段: $vipType")
            return true
        }
        
        // 额外检查：如果vipExpiresAt字段存在且未过期，则认为是VIP用户
        if (!vipExpiresAt.isNullOrEmpty()) {
            try {
                // With no zone in the pattern, the text is read in the device's default timezone,
                // and parse ignores trailing text such as fractional seconds.
                val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
                val expiryDate = dateFormat.parse(vipExpiresAt!!)
                // Expiry must be strictly after now; an equal instant is not VIP.
                if (expiryDate != null && expiryDate.after(java.util.Date())) {
                    android.util.Log.d("User", "🔍 VIP判断 - 使用vipExpiresAt字段: 未过期")
                    return true
                }
            } catch (e: Exception) {
                // A malformed value is only logged and falls through to the non-VIP result.
                android.util.Log.e("User", "解析VIP过期时间失败: ${e.message}")
            }
        }
        
        android.util.Log.d("User", "🔍 VIP判断 - 所有检查均为false，用户为普通用户")
        return false
    }
    
    /**
     * 获取显示名称
     */
    fun getDisplayName(): String {
        // A null or empty nickname falls back to the email before "@"; an email without "@" is
        // returned whole.
        return nickname?.takeIf { it.isNotEmpty() } ?: email.substringBefore("@")
    }
    
    /**
     * 获取VIP等级显示
     */
    fun getVIPPlanName(): String {
        // Without a subscription this and getVIPIcon return fixed defaults, even when other fields
        // report VIP.
        return subscription?.getPlanDisplayName() ?: "普通用户"
    }
    
    /**
     * 获取VIP图标
     */
    fun getVIPIcon(): String {
        return subscription?.getVIPIcon() ?: ""
    }
}
