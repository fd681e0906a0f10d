/*
 * Renders the task screen body from the fragment's view model flows. It collects progress, error,
 * tasks, refresh and filter, so a change in any of them recomposes it. A non-blank progress string
 * both spins the pull-refresh indicator and opens a blocking dialog, and a non-blank error slides
 * in the error content. Tasks are filtered by the current TaskFilter, grouped by sortDate and
 * passed to TasksListContent in ascending key order, or replaced by an info card when nothing
 * matches.
 */
package com.torverio.ui.tasks

import android.util.Log
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.torverio.rf.RFTask
import com.torverio.ui.theme.components.InfoCard
import java.util.TreeMap

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun TasksBodyContent(fragment: TasksFragment, pv: PaddingValues) {
    val progress = fragment.viewModel.progress.collectAsState()
    // Refreshing is derived from progress rather than stored separately, so the spinner stops only
    // once the view model clears the progress string.
    val pullToRefreshState = rememberPullRefreshState(
        refreshing = progress.value.isNotBlank(),
        onRefresh = {
            fragment.onPullToRefreshTasks()
        }
    )
    Box(
        modifier =
            Modifier
                .padding(pv)
                .pullRefresh(pullToRefreshState)
                .fillMaxSize()
    ) {
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            val error = fragment.viewModel.error.collectAsState()
            val tasks = fragment.viewModel.tasks.collectAsState()
            val refresh = fragment.viewModel.refresh.collectAsState()
            // Reading refresh.value subscribes this scope to refresh, so changing it forces a
            // recomposition even when the task list itself is unchanged.
            Log.d(fragment.TAG, "update ${refresh.value}")
            fragment.FilterTask()
            val isVisibility = error.value.isNotBlank()
            AnimatedVisibility (
                visible = isVisibility,
            ) {
                TasksErrorContent(error, fragment)
            }
            if (progress.value.isNotBlank()) {
                // Both dismiss flags are off and onDismissRequest does nothing, so the dialog
                // blocks input until progress becomes blank again.
                Dialog(
                    onDismissRequest = { },
                    properties = DialogProperties(
                        dismissOnBackPress = false,
                        dismissOnClickOutside = false,
                    )
                ) {
                    TasksDialogContent(progress)
                }
            }
            val allTasks = tasks.value
            // A null task list shows nothing below the error area, unlike an empty or fully
            // filtered list, which shows the info card.
            if(allTasks != null) {
                val list = ArrayList<RFTask>()
                val filterState = fragment.viewModel.filter.collectAsState()
                when (filterState.value) {
                    TaskFilter.ALL -> list.addAll(allTasks)
                    // Status labels are compared ignoring case, so "Process" and "PROCESS" both
                    // pass; OBSOLETE matches the label "expired", not its own name.
                    TaskFilter.PROCESS -> list.addAll(allTasks.filter { task -> "process".equals(task.statusLabel, ignoreCase = true) })
                    TaskFilter.DONE -> list.addAll(allTasks.filter { task -> "done".equals(task.statusLabel, ignoreCase = true) })
                    TaskFilter.NEW -> list.addAll(allTasks.filter { task -> "new".equals(task.statusLabel, ignoreCase = true) })
                    TaskFilter.TODAY -> list.addAll(allTasks.filter { task -> "today".equals(task.statusLabel, ignoreCase = true) })
                    TaskFilter.OBSOLETE -> list.addAll(allTasks.filter { task -> "expired".equals(task.statusLabel, ignoreCase = true) })
                    TaskFilter.DOER -> {
                        // With no worker index the DOER filter adds nothing, so the empty-list
                        // card appears instead of any tasks.
                        val doer = fragment.indexOfWorker
                        if (doer != null) {
                            list.addAll(allTasks.filter { task -> doer == task.doer })
                        }
                    }
                    else -> {}
                }
                // Any filter value not handled above also leaves the list empty and lands here.
                if(list.isEmpty())
                // Показываем карточку, когда нет задач.
                    InfoCard("\u0421\u043f\u0438\u0441\u043e\u043a \u043f\u0443\u0441\u0442", fragment::onReloadFromEmptyList)
                else {
                    // Группируем задачи по дате и сортируем группы по ключу.
                    val groupTasks = list.groupBy { it.sortDate }
                    // groupBy keeps each group's tasks in their original order, and toSortedMap
                    // orders groups by ascending sortDate; for example, dates B, A, B give A:[t2]
                    // followed by B:[t1, t3].
                    val sortedMap = TreeMap(groupTasks.toSortedMap())
                    // Remembered inside this branch, so the scroll position is lost whenever the
                    // list empties and then refills.
                    val listState: LazyListState = rememberLazyListState()
                    LazyColumn(
                        modifier =
                            Modifier
                                .fillMaxSize(),
                        state = listState,
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        TasksListContent(sortedMap, fragment)
                    }
                }

            }
        }
        // Declared after the Column so it draws over the content, centered at the top of the Box.
        PullRefreshIndicator(
            refreshing = progress.value.isNotBlank(),
            state = pullToRefreshState,
            modifier = Modifier.align(Alignment.TopCenter)
        )
    }
}
