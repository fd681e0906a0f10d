/*
 * Wraps the task body in a Scaffold whose bottom bar receives the own-tasks state, and passes the
 * inner padding down so the body stays clear of the bar.
 */
package com.torverio.ui.tasks

import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState

@Composable
fun TasksScaffoldContent(fragment: TasksFragment) {
    val ownTasks = fragment.viewModel.ownTasks.collectAsState()
    Scaffold(
        bottomBar = {
            TasksBottomBar(ownTasks, fragment)
        },
    ) { pv ->
        TasksBodyContent(fragment, pv)
    }
}
