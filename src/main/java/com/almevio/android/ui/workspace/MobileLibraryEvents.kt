/*
 * Holds a shared counter that changed() increments, so collectors of version know to reload.
 */
package com.almevio.android.ui.workspace

import kotlinx.coroutines.flow.MutableStateFlow

/** 全局版本号，图书数据变化时递增，供订阅方刷新。 */
object MobileLibraryEvents {
  val version = MutableStateFlow(0)

  fun changed() {
    version.value += 1
  }
}
