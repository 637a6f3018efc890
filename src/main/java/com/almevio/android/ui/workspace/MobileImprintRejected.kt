/*
 * An exception carrying a fixed, user-facing message for a rejected save.
 */
package com.almevio.android.ui.workspace

class MobileImprintRejected : Exception("保存被拒绝，请检查内容后重试。")
