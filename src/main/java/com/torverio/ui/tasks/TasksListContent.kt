/*
 * Adds to a lazy list, for each group in key order, a date header item followed by one card per
 * task; tapping a card opens that task.
 */
package com.torverio.ui.tasks

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.torverio.rf.RFTask
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TreeMap

fun LazyListScope.TasksListContent(groups: TreeMap<Long, List<RFTask>>, fragment: TasksFragment) {
    // Keys are the negated start of each completion day (RFTask.getSortDate).
    val sdf = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
    for ((day, tasks) in groups) {
        item {
            // Keys -172800000 and -86400000 come in that order, so the later day shows first.
            DateHeader(sdf.format(Date(-day)))
        }
        items(tasks) { task ->
            fragment.EventCard(task) { fragment.openTask(task) }
        }
    }
}
