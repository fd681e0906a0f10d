/*
 * A bottom app bar whose label takes all the width left beside a switch. The switch shows ownTasks
 * and holds no checked state of its own, so it moves only when that State changes.
 */
package com.torverio.ui.tasks

import androidx.compose.foundation.layout.padding
import androidx.compose.material.BottomAppBar
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun TasksBottomBar(ownTasks: State<Boolean>, fragment: TasksFragment) {
    // Switching reloads at once, so the list follows the switch.
    BottomAppBar {
        Text(
            text = "Только мои заявки",
            modifier = Modifier.weight(1f).padding(start = 8.dp),
            style = MaterialTheme.typography.subtitle1
        )
        // setOwnTasks runs before loadData, so the reload uses the new choice.
        Switch(
            checked = ownTasks.value,
            onCheckedChange = {
                fragment.viewModel.setOwnTasks(it)
                fragment.viewModel.loadData()
            }
        )
    }
}
