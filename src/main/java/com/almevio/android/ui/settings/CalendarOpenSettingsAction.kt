/*
 * Runs openAppSettings and discards its Result, whether it is a success or a failure.
 */
package com.almevio.android.ui.settings

/** 调用 openAppSettings，忽略其返回结果。 */
internal class CalendarOpenSettingsAction(
    private val openAppSettings: () -> Result<Unit>,
) : () -> Unit {
    override fun invoke() {
        openAppSettings()
    }
}
