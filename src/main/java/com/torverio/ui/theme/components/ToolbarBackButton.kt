/*
 * Draws a back-arrow toolbar button that runs the caller's callback when tapped and reads its
 * accessible label from a string resource.
 */
package com.torverio.ui.theme.components

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.torverio.R

@Composable
fun ToolbarBackButton(onButtonClick: () -> Unit) {
    // Sixteen dp of padding above and below sets the button's vertical spacing in the toolbar, the
    // same as the reload and settings buttons.
    IconButton (
        onClick = onButtonClick,
        modifier = Modifier.padding(top=16.dp, bottom=16.dp)
    ) {
        // Screen readers announce the localized description, because the arrow alone carries no
        // text.
        Icon(
            imageVector = Icons.Filled.ArrowBack,
            contentDescription = stringResource(R.string.back)
        )
    }
}
