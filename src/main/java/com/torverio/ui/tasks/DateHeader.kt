/*
 * Shows the given string unchanged as a centered pill in the theme's primary colour, with spacing
 * above and below so it can sit between list sections.
 */
package com.torverio.ui.tasks

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun DateHeader(date: String) {
    // In a vertical parent, this 4dp spacer and the Column's 8dp top padding leave 12dp above the
    // pill, against 16dp below it.
    Spacer(modifier = Modifier.height(4.dp))
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The background comes before the padding, so the coloured pill reaches 8dp past the text
        // on each side and 4dp above and below it.
        Text(date,modifier = Modifier
            .background(color = MaterialTheme.colors.primary, shape = RoundedCornerShape(16.dp))
            .padding(start = 8.dp, top = 4.dp, end = 8.dp, bottom = 4.dp), color = MaterialTheme.colors.onPrimary)
    }
    Spacer(modifier = Modifier.height(16.dp))
}
