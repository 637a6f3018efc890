/*
 * Builds one category's label text: its name, its minutes formatted by MobileOverview.duration,
 * then its percent with a % sign.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.ui.me.MobileOverview

private object CategoryLabel : (MobileInsightsCategory) -> CharSequence {
    override fun invoke(category: MobileInsightsCategory): CharSequence =
        "${category.name} ${MobileOverview.duration(category.minutes)} ${category.percent}%"
}
