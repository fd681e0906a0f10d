/*
 * A progress panel: an indeterminate spinner next to the current message. Reading progress.value
 * here makes the text recompose whenever that State changes. The background is applied before the
 * padding, so the rounded panel colour extends under the 24dp inset around its content.
 */
package com.torverio.ui.tasks

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun TasksDialogContent(progress: State<String>) {
    Row(
        modifier = Modifier
            .background(color = MaterialTheme.colors.background, shape = RoundedCornerShape(8.dp))
            .padding(24.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        CircularProgressIndicator()
        Text(text = progress.value, style = MaterialTheme.typography.body1)
    }
}
