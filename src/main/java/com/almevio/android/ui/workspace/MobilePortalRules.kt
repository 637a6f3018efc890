/*
 * Holds the membership portal's display text and input checks in one stateless singleton. Lookup
 * functions turn a plan key such as "monthly", "yearly", "lifetime" or "free" into a name,
 * tagline, price unit or selling points. Each lookup has its own fallback for unknown keys. The
 * check functions use require, so bad input throws IllegalArgumentException with a Chinese message
 * meant for the user, and callers must catch it before sending anything. benefits builds the
 * free-versus-paid table from optional member limits, so it still renders when member info is
 * null.
 */
package com.almevio.android.ui.workspace

import java.util.Locale
import com.google.gson.JsonObject

object MobilePortalRules {
  private const val MAX_NICKNAME_LENGTH = 50
  private const val MIN_PASSWORD_LENGTH = 6
  private const val ORDER_NO_MAX_LENGTH = 120

  /** 会员常见问题（问题 to 回答）。 */
  val memberFaqs: List<Pair<String, String>> = listOf(
    "会自动续费或扣款吗？" to "不会。每次购买都是单独付款，月度和年度到期后需要自己再买，不会自动扣款。",
    "年费的月均价格怎么算？" to "年费价格除以 12，只是方便比较；购买年费时一次支付整年的费用，金额以支付时为准。",
    "不开会员会影响已有记录吗？" to "不会删除任何记录。记录、待办、印记照常使用；历史查看范围、智能助手次数和部分视图按免费版规则。",
    "会员在网页、小程序上能用吗？" to "能。会员跟着账号走，同一个账号在网页、App、小程序都是会员。",
    "已经买了终身会员怎么办？" to "终身会员的身份和权益保持不变，长期有效，不用重复购买。"
  )

/// 两个金额都须为有限正数且完全相等，否则拒绝继续下单。
fun verifyOrderAmount(expected: Double, actual: Double) {
  // Uses exact == on doubles, so 19.9 against 19.9 passes. Zero, negative, NaN, infinite or
  // differing values such as 19.9 against 19.90001 all throw.
  require(expected.isFinite() && actual.isFinite() && expected > 0 && actual > 0 && expected == actual) { "订单价格与展示不一致，请先核对订单，勿重复购买" }
}

/**
 * An unknown key falls back to the generic "会员" label instead of null, so a new plan key still
 * shows a name.
 */
fun planName(k: String): String = mapOf(
    "monthly" to "月度会员",
    "yearly" to "年度会员",
    "lifetime" to "终身会员",
    "free" to "免费版"
  )[k] ?: "会员"

/**
 * Only the yearly line uses dailyAvg, and it shows the fixed 0.24 when dailyAvg is null. Unknown
 * keys, including "free", give an empty string.
 */
fun planTagline(k: String, dailyAvg: String? = null): String = when (k) {
    "monthly" -> "1 杯奶茶钱，先验证复盘习惯"
    "yearly" -> "每天仅 ¥${dailyAvg ?: "0.24"}，AI 陪你写满 52 篇周记"
    "lifetime" -> "创始挚友专属，一次买断永久有效"
    else -> ""
  }

/**
 * The first entry, "auto", is not an IANA zone id, so it has to be handled apart from the other
 * zone ids.
 */
val zones: List<Pair<String, String>> = listOf(
    "auto" to "跟随手机（自动）",
    "Asia/Shanghai" to "北京时间（UTC+8）",
    "Asia/Hong_Kong" to "香港（UTC+8）",
    "Asia/Taipei" to "台北（UTC+8）",
    "Asia/Singapore" to "新加坡（UTC+8）",
    "Asia/Tokyo" to "东京（UTC+9）",
    "Europe/London" to "伦敦",
    "Europe/Paris" to "巴黎",
    "America/New_York" to "纽约",
    "America/Los_Angeles" to "洛杉矶",
    "Australia/Sydney" to "悉尼"
  )

fun planPoints(k: String): List<String> = when (k) {
    "monthly" -> listOf(
        "解锁全部会员功能",
        "体验深度标签分析与 AI 助手",
        "用顺手随时换年费，立省一半"
    )
    "yearly" -> listOf(
        "解锁全部会员功能，覆盖一整年",
        "AI 周记陪你写满 52 周，沉淀年度轨迹",
        "全年趋势、季度复盘与年度对比"
    )
    "lifetime" -> listOf(
        "一次买断永久有效，告别续费焦虑",
        "免费包含未来新增的全部会员功能",
        "创始挚友专属黑金身份徽章"
    )
    else -> emptyList()
  }

/**
 * Unknown keys, including "free", get an empty unit rather than a placeholder.
 */
fun planUnit(k: String): String = mapOf(
    "monthly" to "/ 月",
    "yearly" to "/ 年",
    "lifetime" to "一次性"
  )[k] ?: ""

// 保留两位小数后去掉末尾多余的 0 与小数点（19.90→"19.9"，19.00→"19"）。
fun money(v: Double): String = "%.2f".format(Locale.US, v).replace(Regex("\\.?0+$"), "")

fun nickname(raw: String): String {
  val t = raw.trim()
  // Trimming runs before the length check, so "  Ann  " returns "Ann", and an all-space name fails
  // as empty.
  require(t.isNotEmpty() && t.length <= MAX_NICKNAME_LENGTH) { "昵称需要 1–50 字" }
  return t
}

fun password(c: String, n: String, r: String): JsonObject {
  // Checks only that the current password is present; the new one needs 6 or more chars and must
  // equal the repeat, so "abc123" twice passes while "abc12" fails.
  require(c.isNotEmpty() && n.length >= MIN_PASSWORD_LENGTH && n == r) { "填写当前密码，新密码至少 6 位且两次一致" }
  return JsonObject().apply {
    addProperty("currentPassword", c)
    addProperty("newPassword", n)
    addProperty("confirmPassword", r)
  }
}

fun encodedOrder(no: String): String {
  // 订单号只允许字母、数字、下划线与连字符，长度 1–120。
  require(Regex("[A-Za-z0-9_-]{1,$ORDER_NO_MAX_LENGTH}").matches(no)) { "订单号无法识别，请联系支持" }
  // Returns the input unchanged once it matches the pattern above.
  return no
}

/** 会员功能逐项对比：按五组列出免费版与付费版差异。 */
fun benefits(m: MobileMemberInfo?): List<Pair<String, List<Triple<String, String, String>>>> {
  // 从会员 limits 中取整数值，取不到时用 fallback。
  fun limit(m: MobileMemberInfo?, key: String, fallback: String = "—"): String {
    // Returns the fallback when the member, its limits or the libNumber result is null; otherwise
    // the value prints through toInt, dropping any fraction.
    val value = m?.limits?.get(key).libNumber() ?: return fallback
    return value.toInt().toString()
  }

  // This free history window is reused by four rows, and it defaults to "30" while the other
  // limits default to "—".
  val hot = limit(m, "freeHistoryDays", "30")
  return listOf(
    "记录与标签" to listOf(
      Triple("时间记录、快速录入", "可用", "可用"),
      Triple("三级标签与自选颜色", "可用", "可用"),
      Triple("记录关联待办", "可用", "可用"),
      Triple("快捷按钮数量", "4 个", "8 个"),
      Triple("标签档案（历史流水与统计）", "—", "可用"),
      Triple("每日印记与近 $hot 天月历", "可用", "可用"),
      Triple("更早月份与年度印记日历", "—", "可用")
    ),
    "智能助手" to listOf(
      Triple("智能记录（一句话、语音）", "每天 ${limit(m, "assistDaily")} 次", "不限次数"),
      Triple("分析、复盘与记录体检", "每月 ${limit(m, "insightMonthly")} 次", "不限次数"),
      Triple("周记草稿", "首篇免费体验", "不限次数"),
      Triple("AI 标签顾问与双色推荐", "首扫 + 首套树 + 每日 3 问", "一键优化 + 每日 30 问")
    ),
    "数据分析" to listOf(
      Triple("一级标签时长与占比", "可用", "可用"),
      Triple("可查看的历史范围", "最近 $hot 天", "全部历史"),
      Triple("标签二、三级下钻", "—", "可用"),
      Triple("较上期对比、季度与年度", "—", "可用"),
      Triple("计划 vs 实际", "只看前 2 项", "完整对比")
    ),
    "待办与系统日历" to listOf(
      Triple("今日待办、四象限与收集箱", "可用", "可用"),
      Triple("待办历史", "最近 $hot 天", "全部历史"),
      Triple("待办日历", "—", "可用"),
      Triple("周看板与周时间安排", "本周预览", "完整排程"),
      Triple("系统日历单向导入替码", "可用", "可用"),
      Triple("系统日历双向自动回写与批量同步", "—", "可用")
    ),
    "导出与个性化" to listOf(
      Triple("基础导出（30 天内 Markdown / 图片）", "可用", "可用"),
      Triple("长周期与高级排版导出（PDF / Word）", "—", "可用"),
      Triple("待办数据导出", "—", "可用"),
      Triple("分享卡片主题", "3 款", "全部 7 款"),
      Triple("以后新增的会员功能", "—", "自动包含")
    )
  )
}
}
