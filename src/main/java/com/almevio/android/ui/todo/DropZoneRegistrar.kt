package com.almevio.android.ui.todo

/** drop zone 注册 callback：把命中区按 key 记入 dropZones */
internal class DropZoneRegistrar(
    private val dropZones: HashMap<String, DropZoneEntry>
) : (String, DropZoneEntry) -> Unit {
    override fun invoke(key: String, entry: DropZoneEntry) {
        // Registering an existing key replaces that zone's previous entry.
        dropZones[key] = entry
    }
}
