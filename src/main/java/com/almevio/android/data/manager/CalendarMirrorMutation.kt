/*
 * Queue entry for one record id, optionally carrying the record to mirror.
 */
package com.almevio.android.data.manager

data class CalendarMirrorMutation(val id:Int,val record:CalendarMirrorRecord?=null)
