/*
 * Read-only snapshot of the record edit screen, holding progress flags, one-shot outcomes such as
 * success, error and message, and the values the user is editing.
 */
package com.almevio.android.ui.recordedit

data class RecordEditUiState(
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val isUploadingImages: Boolean = false,
    val saveSuccess: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val editedContent: String = "",
    val editedTags: List<String> = emptyList(),
    val editedImages: List<String> = emptyList(),
    val editedStartTime: String = "",
    val editedEndTime: String = "",
    val editedRating: Int = 0,
    val editedTodoId: Int? = null,
    val editedTodoTitle: String = "",
    val displayContent: String? = null,
)
