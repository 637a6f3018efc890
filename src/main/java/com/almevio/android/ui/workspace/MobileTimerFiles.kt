/*
 * Stores receipts as one JSON file per key in a single folder. A missing file reads as null, and a
 * failed write or delete throws IllegalStateException.
 */
package com.almevio.android.ui.workspace

import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream

class MobileTimerFiles(private val folder: File) : MobileTimerReceipts {
    private fun file(key: String) = File(folder, "$key.json")

    override fun read(key: String): MobileTimerReceipt? = file(key)
        .takeIf(File::exists)
        ?.readText()
        ?.let { Gson().fromJson(it, MobileTimerReceipt::class.java) }

    // Writes to a synced temporary file first, then renames it over the final one.
    override fun write(key: String, value: MobileTimerReceipt) {
        // Creates the folder on the first write.
        if (!folder.exists() && !folder.mkdirs()) error("无法保存计时恢复凭据")
        val temporary = File(folder, "$key.tmp")
        FileOutputStream(temporary).use { stream ->
            stream.write(Gson().toJson(value).toByteArray(Charsets.UTF_8))
            // Flushes the bytes to storage before the rename makes them visible under the final
            // name.
            stream.fd.sync()
        }
        if (!temporary.renameTo(file(key))) error("无法保存计时恢复凭据")
    }

    override fun remove(key: String) {
        val target = file(key)
        // Removing a key that has no file does nothing.
        if (target.exists() && !target.delete()) error("无法清理计时恢复凭据")
    }
}
