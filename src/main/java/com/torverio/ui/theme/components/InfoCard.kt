/*
 * A full-width card with one row: the message, weighted to take all the width the button leaves,
 * and a reload button that calls onClick. Because of the weight, a long message wraps instead of
 * pushing the button out. The row has 16dp start padding but only 8dp at the end.
 */
package com.torverio.ui.theme.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun InfoCard(text: String, onClick: () -> Unit) {
    // The message with a reload button at the end of the row.
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(start = 16.dp, end = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = text,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.body1
            )
            ToolbarReloadButton(onButtonClick = onClick)
        }
    }
}
