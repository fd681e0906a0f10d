/*
 * Lays out one task as a row: a 40dp status icon, then a column that fills the remaining width.
 * The column holds the status caption, object name, address, completion date with the console
 * number, and the extended info. A null name or address becomes empty text rather than a skipped
 * line, so the column's rows keep their places. The caption and the date share one font weight,
 * chosen from the viewed flag.
 */
package com.torverio.ui.tasks

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torverio.rf.RFTask

@Composable
fun EventCardContent(task: RFTask) {
    // The icon resource and the caption both come from this one TaskStatus.
    val status = task.extendedStatus
    // As in rv/RVAdapterTasks, an unviewed task has its caption in bold and its date on light red.
    val weight = if (task.isViewed) FontWeight.Normal else FontWeight.Bold
    val dateBackground = if (task.isViewed) Color.Transparent else Color(255, 136, 136)
    Row(
        modifier = Modifier.padding(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        Image(
            painter = painterResource(id = status.iconRes),
            contentDescription = null,
            modifier = Modifier.size(40.dp)
        )
        Column(modifier = Modifier.weight(1f)) {
            Text(text = status.text, style = MaterialTheme.typography.subtitle1, fontWeight = weight)
            Text(text = task.objectName ?: "", style = MaterialTheme.typography.body1)
            Text(text = task.address ?: "", style = MaterialTheme.typography.caption)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Without a completion date, the underscore pattern keeps the dd.MM.yyyy width,
                // and the unviewed background still marks it.
                Text(
                    text = if (task.isCompleteDatePresent) task.getCompleteDate() else "__.__.____",
                    modifier = Modifier.background(dateBackground),
                    style = MaterialTheme.typography.body1,
                    fontWeight = weight
                )
                // The console number is shown only when it is positive.
                if (task.consoleNumber > 0)
                    Text(text = "${task.consoleNumber}", style = MaterialTheme.typography.body1)
            }
            // trim removes surrounding whitespace, so stray leading or trailing spaces or newlines
            // add no blank space at the bottom of the card.
            Text(text = task.extendedInfo().trim(), style = MaterialTheme.typography.caption)
        }
    }
}
