/*
 * Lists the task attributes a form can edit, one constant each.
 */
package com.almevio.android.ui.workspace

enum class MobileTaskField {
    DATE,
    PRIORITY,
    TAGS,
    TIME,
    REPEAT,
    ESTIMATE,
    COLOR,
    REMIND
}
