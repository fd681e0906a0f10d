/*
 * A full-width card with the error message, drawn in the theme's error colour, above a retry
 * button; both are centred and 8dp apart. The message is read from error.value, so a new error
 * text recomposes the card in place. The fragment is passed only to reach its view model for the
 * retry.
 */
package com.torverio.ui.tasks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun TasksErrorContent(error: State<String>, fragment: TasksFragment) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = error.value,
                color = MaterialTheme.colors.error,
                style = MaterialTheme.typography.body1
            )
            // Retry loads again; loadData clears the error first.
            Button(onClick = { fragment.viewModel.loadData() }) {
                Text(text = "Повторить")
            }
        }
    }
}
