/*
 * Holds the app's named text styles as one value with defaults. Each style sets only a font size
 * and, for some, a bold weight. Family, line height and color stay unset, so they come from
 * whatever the style is merged with or from TextStyle defaults. fontSize and htmlFontSize are bare
 * sizes rather than styles.
 */
package com.evvirio.common.ui

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * Being a data class, a variant can be made with copy, overriding one style and keeping the rest.
 * Several styles are identical, e.g. subtitle1, body3 and button are all 15 sp regular.
 */
data class LBTypography(
    val fontSize: TextUnit = 14.sp,
    val htmlFontSize: TextUnit = 16.sp,
    val h1: TextStyle = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold),
    val h2: TextStyle = TextStyle(fontSize = 30.sp),
    val h3: TextStyle = TextStyle(fontSize = 20.sp),
    val subtitle1: TextStyle = TextStyle(fontSize = 15.sp),
    val subtitle2: TextStyle = TextStyle(fontWeight = FontWeight.Bold, fontSize = 15.sp),
    val subtitle3: TextStyle = TextStyle(fontSize = 16.sp),
    val subtitle4: TextStyle = TextStyle(fontWeight = FontWeight.Bold, fontSize = 20.sp),
    val subtitle5: TextStyle = TextStyle(fontWeight = FontWeight.Bold, fontSize = 13.sp),
    val body1: TextStyle = TextStyle(fontSize = 16.sp),
    val body2: TextStyle = TextStyle(fontWeight = FontWeight.Bold, fontSize = 16.sp),
    val body3: TextStyle = TextStyle(fontSize = 15.sp),
    val body4: TextStyle = TextStyle(fontWeight = FontWeight.Bold, fontSize = 15.sp),
    val body5: TextStyle = TextStyle(fontSize = 14.sp),
    val body6: TextStyle = TextStyle(fontWeight = FontWeight.Bold, fontSize = 13.sp),
    val body7: TextStyle = TextStyle(fontSize = 12.sp),
    val button: TextStyle = TextStyle(fontSize = 15.sp),
    val button1: TextStyle = TextStyle(fontSize = 18.sp),
    val button2: TextStyle = TextStyle(fontSize = 13.sp),
    val caption: TextStyle = TextStyle(fontSize = 13.sp)
)
