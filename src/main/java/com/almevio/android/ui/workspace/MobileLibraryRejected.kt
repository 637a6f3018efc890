package com.almevio.android.ui.workspace

/** 服务端明确拒绝（4xx，408 除外）时抛出；其他失败按结果未知处理。 */
class MobileLibraryRejected(message: String) : IllegalStateException(message)
