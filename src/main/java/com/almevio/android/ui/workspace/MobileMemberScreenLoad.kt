/*
 * Zero-argument callback that calls model.load() each time it runs.
 */
package com.almevio.android.ui.workspace

private class MobileMemberScreenLoad(private val model: MobilePortalViewModel) : Function0<Unit> {
  override fun invoke() {
    model.load()
  }
}
