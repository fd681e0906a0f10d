/*
 * Builds a top app bar with a white title on the primary color, which shows a back button only
 * when the caller supplies a click handler.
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
fun TopBarBack(title: String, onClick: (() -> Unit)? = null)
                {
                    // With a null onClick the let block is skipped and navicon stays null, so
                    // TopAppBar draws no navigation icon.
                    val navicon = onClick?.let {
                        @Composable {
                            ToolbarBackButton(onButtonClick = { it() })
                        }
                    }

                    // Both the shadow and the elevation sizes come from dimension resources, not
                    // fixed values here.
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
                        navigationIcon = navicon,
                        backgroundColor = UPrimary,
                        elevation = dimensionResource(id = R.dimen.appbar_elevation_compose)
                    )
                }
