/*
 * Turns the editor's draft state into an UpdateTodoRequest for a single task field, together with
 * a set of server field names to clear, and hands both to onSave. The class is a no-argument
 * function object, so it can be passed straight to a click handler. invoke reads every
 * MutableState at call time rather than at construction, so it always saves the latest draft. Any
 * exception thrown while the request is built is caught, and its message goes into validation
 * instead of onSave being called; this covers validation failures, the parse assertion and
 * unsupported fields.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.UpdateTodoRequest

/** 按字段构建更新请求及需要清空的服务端字段，校验失败时写入提示。 */
    private class MobileTaskFieldSaveAction(
        private val field: MobileTaskField,
        private val initialSpan: MobileTodoSpan?,
        private val todo: Todo,
        private val onSave: (UpdateTodoRequest, Set<String>) -> Unit,
        private val date: MutableState<String>,
        private val isSpanMode: MutableState<Boolean>,
        private val spanEnd: MutableState<String>,
        private val schedule: MutableState<MobileScheduleDraft>,
        private val estimate: MutableState<String>,
        private val remindAt: MutableState<String?>,
        private val recurring: MutableState<Boolean>,
        private val repeatType: MutableState<String>,
        private val days: MutableState<List<Int>>,
        private val end: MutableState<String>,
        private val validation: MutableState<String?>
    ) : () -> Unit {
        override fun invoke() {
            try {
                val request: UpdateTodoRequest = when (field) {
                    MobileTaskField.DATE -> {
                        // A blank draft date falls back to today, so both the span and the
                        // single-date branches always have a start date.
                        val startDate: String = date.value.ifBlank { MobileWorkspaceRules.today() }
                        if (isSpanMode.value) {
                            // A blank span end falls back to the start date, which gives a one-day
                            // span. The formatted string is then parsed back so that taskDate
                            // takes its start from the normalized value.
                            val normalized: String = MobileTodoSpanRules.format(
                                startDate,
                                spanEnd.value.ifBlank { startDate }
                            )
                            // If format produces text that parse cannot read, the !! throws, and
                            // the catch below turns that into a validation message.
                            val normalizedSpan: MobileTodoSpan = MobileTodoSpanRules.parse(normalized)!!
                            UpdateTodoRequest(
                                scheduledTime = normalized,
                                taskDate = normalizedSpan.start,
                                isSpanSelected = true
                            )
                        } else {
                            // A task that did not start as a span keeps its existing
                            // scheduledTime. A former span sends null here and lists scheduledTime
                            // in the clear set below.
                            UpdateTodoRequest(
                                scheduledTime = if (initialSpan == null) todo.scheduledTime else null,
                                taskDate = startDate
                            )
                        }
                    }

                    MobileTaskField.TIME -> {
                        val payload = MobileScheduleRules.payload(
                            schedule.value,
                            date.value
                        )
                        UpdateTodoRequest(
                            scheduledTime = payload.scheduled,
                            plannedStartTime = payload.start,
                            plannedEndTime = payload.end,
                            taskDate = date.value.ifBlank { null },
                            editRecurringThisOccurrenceOnly = MobileWorkspaceRules.recurrenceTemplate(todo) &&
                                    date.value == todo.taskDate?.take(10)
                        )
                    }

                    MobileTaskField.ESTIMATE -> UpdateTodoRequest(
                        estimatedMinutes = MobileTodoEditorRules.estimate(estimate.value)
                    )

                    MobileTaskField.REMIND -> UpdateTodoRequest(
                        remindAt = remindAt.value,
                        clearRemindAt = remindAt.value.isNullOrBlank()
                    )

                    MobileTaskField.REPEAT -> {
                        // Validation runs before any request is built, so a rule it rejects skips
                        // onSave and only sets the validation text.
                        MobileTodoEditorRules.validate(
                            recurring = recurring.value,
                            repeatType = repeatType.value,
                            weekdays = days.value,
                            recurrenceAnchorDate = date.value,
                            repeatEndDate = end.value
                        )
                        // When recurring is off, repeatType and weekdays are sent as null. A blank
                        // end date is always sent as null.
                        UpdateTodoRequest(
                            recurring = recurring.value,
                            repeatType = if (recurring.value) repeatType.value else null,
                            weekdays = if (recurring.value) days.value else null,
                            repeatEndDate = end.value.ifBlank { null },
                            taskDate = date.value.ifBlank { null },
                            editRecurringThisOccurrenceOnly = MobileWorkspaceRules.recurrenceTemplate(todo) &&
                                    date.value == todo.taskDate?.take(10)
                        )
                    }

                    else -> error("字段不可保存")
                }
                // Only the first matching case applies, and each case names the server fields that
                // the request cannot clear by sending null.
                val fields: Set<String> = when {
                    field == MobileTaskField.DATE && isSpanMode.value -> {
                        setOf("plannedStartTime", "plannedEndTime")
                    }

                    // Switching a former span back to a single date clears its stored span string.
                    field == MobileTaskField.DATE && !isSpanMode.value && initialSpan != null -> {
                        setOf("scheduledTime")
                    }

                    // A recurring task with no end date clears repeatEndDate. A non-recurring task
                    // with a blank end clears nothing.
                    field == MobileTaskField.REPEAT && recurring.value && end.value.isBlank() -> {
                        setOf("repeatEndDate")
                    }

                    // This matches the clearRemindAt flag that the request sets for a null or
                    // blank reminder.
                    field == MobileTaskField.REMIND && remindAt.value.isNullOrBlank() -> {
                        setOf("remindAt")
                    }

                    else -> emptySet()
                }
                onSave(request, fields)
            } catch (error: Exception) {
                // A null exception message sets validation to null, so no hint text is shown.
                validation.value = error.message
            }
        }
    }
