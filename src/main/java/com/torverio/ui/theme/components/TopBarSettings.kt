/*
 * A top app bar with the title in white h6 on UPrimary and a settings button in the actions slot
 * that calls onClick. Two dimension resources set its depth: appbar_shadow_compose for the shadow
 * modifier and appbar_elevation_compose for TopAppBar's own elevation. White contentColor becomes
 * the content colour the actions slot is composed with.
 */
package com.torverio.ui.theme.components

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import com.torverio.R
import com.torverio.ui.theme.UPrimary

@Composable
fun TopBarSettings(title: String, onClick: () -> Unit) {
    // Same bar as TopBarBack, with the settings button in the actions slot instead of a back icon.
    TopAppBar(
        title = {
            Text(
                text = title,
                style = MaterialTheme.typography.h6.copy(color = Color.White)
            )
        },
        modifier = Modifier.shadow(
            elevation = dimensionResource(R.dimen.appbar_shadow_compose)
        ),
        actions = {
            ToolbarSettingsButton(onButtonClick = onClick)
        },
        backgroundColor = UPrimary,
        contentColor = Color.White,
        elevation = dimensionResource(id = R.dimen.appbar_elevation_compose)
    )
}
