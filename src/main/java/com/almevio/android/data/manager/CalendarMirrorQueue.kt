/*
 * Pending mutations live in the jobs map per owner id, and persist rewrites the whole map after
 * each change. receive upserts valid entries for the active session then retries those ids; retry
 * applies in ascending id order, dropping successes, and always reports the remaining count to
 * changed.
 */
package com.almevio.android.data.manager

/**
 * Per-user durable queue of pending calendar mirror mutations, keyed by record id.
 */
class CalendarMirrorQueue(
    private val jobs: MutableMap<Int, MutableMap<Int, CalendarMirrorMutation>>,
    private val persist: (Map<Int, Map<Int, CalendarMirrorMutation>>) -> Unit,
    private val session: () -> CalendarMirrorSession?,
    private val enabled: () -> Boolean,
    private val apply: (userId:Int, mutation:CalendarMirrorMutation) -> Unit,
    private val changed: (Int,String?) -> Unit = {_,_ ->},
) {
    @Synchronized fun receive(mutations:List<CalendarMirrorMutation>,owner:CalendarMirrorSession) {
        if (owner!=session() || !enabled()) return
        val user=jobs.getOrPut(owner.owner){mutableMapOf()}
        val touched=mutableSetOf<Int>()
        // Kept only with a positive id and either no record or one with the same id, matching or
        // absent userId and a valid span; later entries replace earlier ones.
        for(m in mutations) if(m.id>0 && (m.record==null || (m.record.id==m.id && (m.record.userId==null || m.record.userId==owner.owner) && m.record.dates() != null))){user[m.id]=m;touched+=m.id}
        persist(jobs)
        retry(owner,touched)
    }

    @Synchronized fun pendingIds(owner:Int):Set<Int> = jobs[owner]?.keys?.toSet() ?: emptySet()

    /** Returns the saved mutations of the owner. */
    @Synchronized fun pending(owner:Int):List<CalendarMirrorMutation> = jobs[owner]?.values?.toList() ?: emptyList()

    /**
     * Replaces a pending mutation with the confirmed one only while it is still the exact entry that was read,
     * so a newer entry is never overwritten by an older one.
     */
    @Synchronized fun resolve(previous:CalendarMirrorMutation,confirmed:CalendarMirrorMutation,owner:CalendarMirrorSession) {
        // Compares by data-class equality, so an entry replaced since it was read is left alone.
        if (previous.id != confirmed.id || jobs[owner.owner]?.get(previous.id) != previous) return
        receive(listOf(confirmed),owner)
    }

    @Synchronized fun retry(expected:CalendarMirrorSession?=null,only:Set<Int>?=null) {
        val owner=session()
        // No session, or a different one than the caller expected, reports zero pending.
        if(owner==null || expected!=null && expected!=owner) return changed(0,null)
        val user=jobs[owner.owner]?:mutableMapOf()
        if(!enabled()) return changed(user.size,null)
        var unresolved=false
        for((id,mutation) in user.toSortedMap()){
            if(only!=null && id !in only) continue
            if(owner!=session() || !enabled()) break
            // Removal and persist happen only after apply returns, so a failed entry stays queued.
            try { apply(owner.owner, mutation); user.remove(id); persist(jobs) }
            catch(error:Exception) { unresolved=true }
        }
        // The count includes ids skipped by only; the fixed notice appears only when some apply
        // threw.
        changed(user.size,if(unresolved)"\u8bb0\u5f55\u64cd\u4f5c\u5df2\u5b8c\u6210\uff0c\u65e5\u5386\u5c1a\u672a\u540c\u6b65\u3002\u8bf7\u68c0\u67e5\u65e5\u5386\u6743\u9650\u540e\u91cd\u8bd5\uff1b\u65e0\u9700\u91cd\u590d\u63d0\u4ea4\u8bb0\u5f55\u64cd\u4f5c\u3002" else null)
    }
}
