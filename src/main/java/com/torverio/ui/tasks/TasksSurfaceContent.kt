/*
 * Fills the screen with a Material Surface and hosts the task scaffold inside it, forming the
 * outermost layer of the task screen.
 */
package com.torverio.ui.tasks

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun TasksSurfaceContent(fragment: TasksFragment) {
    Surface(
        modifier =
            Modifier
                .fillMaxSize(),
    ) {
        TasksScaffoldContent(fragment)
    }
}
