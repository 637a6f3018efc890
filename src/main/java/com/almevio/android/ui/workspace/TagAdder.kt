/*
 * Appends one tag to both the manual and full tag lists, normalizing each list with
 * MobileTaskTagRules.normalize before storing it.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

class TagAdder(private val manualTags: MutableState<List<String>>, private val tags: MutableState<List<String>>) : (String) -> Unit {
    override fun invoke(tag: String) {
        setManualTags(manualTags, MobileTaskTagRules.normalize(manualTags.value + tag))
        setTags(tags, MobileTaskTagRules.normalize(tags.value + tag))
    }
}
