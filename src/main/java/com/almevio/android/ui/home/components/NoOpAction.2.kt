package com.almevio.android.ui.home.components

/**
 * 空操作回调。
 */
private fun NoOpAction() {}
