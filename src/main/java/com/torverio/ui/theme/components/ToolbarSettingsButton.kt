/*
 * Draws a gear toolbar button whose tap runs the caller's callback and whose accessible label
 * comes from a string resource.
 */
package com.torverio.ui.theme.components

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.torverio.R

@Composable
fun ToolbarSettingsButton(onButtonClick: () -> Unit) {
    // The padding of sixteen dp above and below matches the back and reload buttons, so the
    // toolbar icons line up.
    IconButton (
        onClick = onButtonClick,
        modifier = Modifier.padding(top=16.dp, bottom=16.dp)
    ) {
        // Screen readers announce the settings string, because the gear icon alone has no visible
        // text.
        Icon(
            imageVector = Icons.Filled.Settings,
            contentDescription = stringResource(R.string.settings)
        )
    }
}
