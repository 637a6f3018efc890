/*
 * Record snapshot checked before mirroring to the calendar.
 */
package com.almevio.android.data.manager

data class CalendarMirrorRecord(val id:Int,val userId:Int?,val content:String,val startTime:String,val endTime:String,val tags:List<String>,val importSource:String?){
    val imported get() = importSource?.contains("calendar", ignoreCase=true)==true
    /**
     * Null if either time fails CalendarMirrorRules.date or the end is not after the start.
     */
    fun dates():Pair<Long,Long>? { return ((CalendarMirrorRules.date(startTime)?:return null) to (CalendarMirrorRules.date(endTime)?:return null)).takeIf{it.second>it.first} }
}
