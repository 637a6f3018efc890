package com.almevio.android.ui.workspace

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.almevio.android.data.model.Todo
import com.almevio.android.ui.me.MobileOverview
import java.text.SimpleDateFormat
import java.util.ArrayDeque
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object MobileTodoFamilyRules {
  /**
   * The four schedule fields. Clearing, snapshotting and merging all work over this fixed set.
   */
  val scheduleKeys =
    listOf("taskDate", "scheduledTime", "plannedStartTime", "plannedEndTime")

  private fun raw(todo: Todo): JsonObject = Gson().toJsonTree(todo).asJsonObject

  fun snapshot(todo: Todo, keys: Collection<String>): JsonObject {
    val before = JsonObject()
    val source = raw(todo)
    keys.forEach { key -> before.add(key, source.get(key)?.deepCopy() ?: JsonNull.INSTANCE) }
    return before
  }

  /**
   * Requires a non-null id. The before-snapshot covers exactly the keys being written.
   */
  private fun operation(todo: Todo, fields: JsonObject): MobileTodoWrite =
    MobileTodoWrite(
      requireNotNull(todo.id),
      fields,
      snapshot(todo, fields.keySet()),
    )

  // Breadth-first walk over open children; recurring templates are skipped or rejected.
  private fun descendants(
    rows: List<Todo>,
    id: Int,
    rejectRecurring: Boolean,
  ): List<Todo> {
    val queue = ArrayDeque<Int>().apply { add(id) }
    // The root starts as seen. A child id met a second time, including the root, means the parent
    // links loop or repeat, so the walk throws instead of cycling.
    val seen = mutableSetOf(id)
    val result = mutableListOf<Todo>()
    while (queue.isNotEmpty()) {
      val parent = queue.removeFirst()
      rows
        .filter { it.parentId == parent }
        .sortedBy { it.sortOrder ?: 0.0 }
        .forEach { child ->
          val childId = requireNotNull(child.id)
          if (!seen.add(childId)) throw IllegalStateException("任务层级异常，请刷新后重试")
          // Closed children are neither returned nor walked into, so their own children are never
          // reached.
          if (MobileWorkspaceRules.open(child)) {
            // When not rejecting, a recurrence template is left out and its children are not
            // visited.
            if (MobileWorkspaceRules.recurrenceTemplate(child)) {
              if (rejectRecurring) {
                throw IllegalStateException("子任务含重复安排，请先处理重复规则")
              }
            } else {
              result += child
              queue += childId
            }
          }
        }
    }
    return result
  }

  // Moves the task date to target and shifts planned times by the same number of days.
  fun shift(todo: Todo, target: String): JsonObject {
    if (!MobileTodoEditorRules.validDay(target)) {
      throw IllegalArgumentException("请选择有效日期")
    }
    // Only non-blank planned times are shifted, and times stays index-aligned with present.
    val present = listOf(
      "plannedStartTime" to todo.plannedStartTime,
      "plannedEndTime" to todo.plannedEndTime,
    ).filter { !it.second.isNullOrBlank() }
    val times =
      present.map {
        MobileOverview.timestamp(it.second!!) ?: throw IllegalStateException("待办原时间无效，请先核对")
      }
    // The current day comes from the first ten characters of taskDate. If that is not a valid day,
    // it falls back to the day of the first planned time.
    val current =
      todo.taskDate?.take(10)?.takeIf { MobileTodoEditorRules.validDay(it) }
        ?: times.firstOrNull()?.let { MobileOverview.day(it) }
    // Both days are parsed as UTC midnights, so their difference is a whole multiple of 86,400,000
    // ms. A move from day D to day D+3 gives days = 3.
    val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    val days =
      current?.let {
        ((formatter.parse(target)!!.time - formatter.parse(it)!!.time) / 86_400_000L).toInt()
      }
        ?: 0
    val result = obj("taskDate" to target)
    if (days != 0) {
      present.forEachIndexed { index, pair ->
        result.addProperty(
          pair.first,
          Calendar.getInstance().run {
            // Planned times are moved by calendar days in the default time zone, so the wall-clock
            // time is kept across a DST change.
            timeInMillis = times[index]
            add(Calendar.DAY_OF_MONTH, days)
            MobileTimerEngine.iso(timeInMillis)
          },
        )
      }
    }
    return result
  }

  fun moveDate(rows: List<Todo>, id: Int, input: JsonObject): List<MobileTodoWrite> {
    val target = text(input, "taskDate")
    if (!MobileTodoEditorRules.validDay(target)) {
      throw IllegalArgumentException("请选择有效日期")
    }
    val todo = rows.firstOrNull { it.id == id } ?: throw IllegalStateException("待办已更新，请刷新")
    if (MobileWorkspaceRules.recurrenceTemplate(todo)) {
      throw IllegalStateException("请调整重复规则，保留完成历史")
    }
    val subtree =
      if (
        todo.parentId != null ||
        !MobileWorkspaceRules.open(todo) ||
        todo.taskDate?.take(10) == target &&
        input.size() != 1
      ) {
        emptyList()
      } else {
        descendants(rows, id, false)
      }
    return (subtree + todo)
      .map { item ->
        val fields =
          if (item.id == id && scheduleKeys.all(input::has)) {
            input.deepCopy()
          } else {
            shift(item, target).apply {
              if (item.id == id) {
                input.entrySet().forEach { add(it.key, it.value.deepCopy()) }
              }
            }
          }
        operation(item, fields)
      }.filter { it.fields != it.before }
  }

  fun moveInbox(rows: List<Todo>, id: Int): List<MobileTodoWrite> {
    val todo = rows.firstOrNull { it.id == id } ?: throw IllegalStateException("待办已更新，请刷新")
    if (todo.parentId != null) throw IllegalStateException("请从父任务一起移回收集箱")
    if (MobileWorkspaceRules.recurrenceTemplate(todo)) {
      throw IllegalStateException("重复任务请先停止后续重复，保留历史")
    }
    // One all-null template, deep-copied for each write, so writes share no JsonObject.
    val empty = JsonObject().apply { scheduleKeys.forEach { add(it, JsonNull.INSTANCE) } }
    // Only children that still carry some schedule value need clearing.
    return (
      descendants(rows, id, true).filter { child ->
        scheduleKeys.any { raw(child)[it]?.takeIf { value -> !value.isJsonNull }?.asString?.isNotEmpty() == true }
      } + todo
      ).map { operation(it, empty.deepCopy()) }
  }

  fun reorder(
    rows: List<Todo>,
    ids: List<Int>,
    expected: List<Todo>,
    parentId: Int? = null,
  ): List<MobileTodoWrite> {
    // Rejects an empty list or duplicate ids before any lookup.
    if (ids.isEmpty() || ids.distinct().size != ids.size) {
      throw IllegalArgumentException("顺序已变化，请重新打开排序")
    }
    if (parentId != null) {
      if (rows.none { it.id == parentId }) throw IllegalStateException("父任务已更新，请刷新")
      if (rows.filter { it.parentId == parentId }.mapNotNull { it.id }.toSet() != ids.toSet()) {
        throw IllegalStateException("子任务已变化，请重新打开排序")
      }
    } else if (expected.mapNotNull { it.id }.toSet() != ids.toSet()) {
      throw IllegalStateException("待办顺序已变化，请重新打开排序")
    }
    return ids.mapIndexed { index, id ->
      val todo = rows.firstOrNull { it.id == id } ?: throw IllegalStateException("待办已变化，请刷新")
      if (parentId == null) {
        val old =
          expected.firstOrNull { it.id == id                  } ?: throw IllegalStateException("待办已变化，请刷新")
        // For a top-level reorder, parent, status, date, sort order and pin must be unchanged
        // since the expected list was read.
        val scope = listOf(todo.parentId, todo.status, todo.taskDate, todo.sortOrder ?: 0.0, todo.isPinned == true)
        val oldScope = listOf(old.parentId, old.status, old.taskDate, old.sortOrder ?: 0.0, old.isPinned == true)
        if (!MobileWorkspaceRules.canPin(todo) || scope != oldScope) {
          throw IllegalStateException("待办已变化，请刷新后重新排序")
        }
      }
      operation(
        todo,
        obj("sortOrder" to index).also {
          if (parentId == null) {
            it.addProperty("isPinned", false)
          }
        },
      )
    }.filter { it.fields != it.before }
  }

  fun edit(rows: List<Todo>, id: Int, fields: JsonObject): List<MobileTodoWrite> {
    val todo = rows.firstOrNull { it.id == id } ?: throw IllegalStateException("待办已变化，请刷新")
    if (
      !fields.has("taskDate") ||
      MobileWorkspaceRules.recurrenceTemplate(todo) ||
      fields.get("isRecurring")?.libBool() == true
    ) {
      return listOf(operation(todo, fields))
    }
    val target = fields.get("taskDate")?.takeIf { !it.isJsonNull }?.asString
    val scheduleMatchesTarget =
      fields.keySet().all(scheduleKeys::contains)
    // A date change carries the open subtree along; clearing the date sends it back to the inbox.
    val moved =
      when {
        target == null && !todo.taskDate.isNullOrBlank() -> moveInbox(rows, id)
        target == null -> return listOf(operation(todo, fields))
        // A subtree move runs when only schedule keys are sent or the day actually changes. The
        // same day with other keys falls through to a single write.
        scheduleMatchesTarget || target != todo.taskDate?.take(10) -> {
          moveDate(
            rows,
            id,
            JsonObject().apply {
              scheduleKeys.forEach { key -> if (fields.has(key)) add(key, fields.get(key).deepCopy()) }
            },
          )
        }
        else -> {
          return listOf(operation(todo, fields))
        }
      }
    if (moved.none { it.id == id } && fields.keySet().all(scheduleKeys::contains)) {
      return moved
    }
    // Merge the remaining non-schedule edits into this todo's own write.
    val own =
      moved.firstOrNull { it.id == id }?.fields ?: JsonObject()
    // Schedule keys are skipped here because moved already holds their computed values.
    fields.entrySet().forEach { (key, value) ->
      if (key !in scheduleKeys) own.add(key, value.deepCopy())
    }
    return moved.filterNot { it.id == id } + operation(todo, own)
  }
}
