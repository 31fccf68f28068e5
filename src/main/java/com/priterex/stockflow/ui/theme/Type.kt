/*
 * Defines the app's type scale: a Poppins font family built from five bundled weights, and a
 * Material 3 Typography whose styles all use it. StockFlowTheme takes StockFlowTypography as its
 * default, so any composable that reads MaterialTheme.typography gets these styles unless a caller
 * passes another Typography. Text renders in a real Poppins cut only when its fontWeight is one of
 * those registered in the family.
 */
package com.priterex.stockflow.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.priterex.stockflow.R

/**
 * Each resource is paired with the weight declared here, and Compose's font matching picks by that
 * declared weight, not by the file's contents. A weight with no entry, such as ExtraBold (800),
 * falls back to the nearest listed one, here Bold (700), because nothing heavier exists.
 */
val Poppins = FontFamily(
    Font(R.font.poppins_light, FontWeight.Light),
    Font(R.font.poppins_regular, FontWeight.Normal),
    Font(R.font.poppins_medium, FontWeight.Medium),
    Font(R.font.poppins_semibold, FontWeight.SemiBold),
    Font(R.font.poppins_bold, FontWeight.Bold),
)

/**
 * All fifteen Material 3 slots are set explicitly, each with Poppins and a letterSpacing of 0sp
 * that replaces Material's default tracking. Line height runs from about 1.18 to 1.33 times font
 * size, for example 34sp to 41sp is ×1.21 and 11sp to 13sp is ×1.18. Several slots hold identical
 * values, so a change to one slot is not copied to the others: headlineMedium and headlineSmall
 * are both 17/22 SemiBold; titleSmall, bodyMedium and labelLarge are all 13/18 Regular; bodySmall
 * and labelMedium are both 12/16 Regular.
 */
val StockFlowTypography = Typography(
    // ── displayLarge  34sp Bold ───────────────────────────────────────────────
    displayLarge = TextStyle(
        fontWeight  = FontWeight.Bold,
        fontSize    = 34.sp,
        fontFamily  = Poppins,
        letterSpacing = 0.sp,
        lineHeight  = 41.sp
    ),
    // ── displayMedium 28sp Bold ───────────────────────────────────────────────
    displayMedium = TextStyle(
        fontWeight  = FontWeight.Bold,
        fontSize    = 28.sp,
        fontFamily  = Poppins,
        letterSpacing = 0.sp,
        lineHeight  = 34.sp
    ),
    // ── displaySmall  22sp Bold ───────────────────────────────────────────────
    displaySmall = TextStyle(
        fontWeight  = FontWeight.Bold,
        fontSize    = 22.sp,
        fontFamily  = Poppins,
        letterSpacing = 0.sp,
        lineHeight  = 28.sp
    ),
    // ── headlineLarge 20sp SemiBold ───────────────────────────────────────────
    headlineLarge = TextStyle(
        fontWeight  = FontWeight.SemiBold,
        fontSize    = 20.sp,
        fontFamily  = Poppins,
        letterSpacing = 0.sp,
        lineHeight  = 25.sp
    ),
    // ── headlineMedium 17sp SemiBold ──────────────────────────────────────────
    headlineMedium = TextStyle(
        fontWeight  = FontWeight.SemiBold,
        fontSize    = 17.sp,
        fontFamily  = Poppins,
        letterSpacing = 0.sp,
        lineHeight  = 22.sp
    ),
    // ── headlineSmall 17sp SemiBold ───────────────────────────────────────────
    headlineSmall = TextStyle(
        fontWeight  = FontWeight.SemiBold,
        fontSize    = 17.sp,
        fontFamily  = Poppins,
        letterSpacing = 0.sp,
        lineHeight  = 22.sp
    ),
    // ── titleLarge    16sp SemiBold ───────────────────────────────────────────
    titleLarge = TextStyle(
        fontWeight  = FontWeight.SemiBold,
        fontSize    = 16.sp,
        fontFamily  = Poppins,
        letterSpacing = 0.sp,
        lineHeight  = 21.sp
    ),
    // ── titleMedium   15sp Regular ────────────────────────────────────────────
    titleMedium = TextStyle(
        fontWeight  = FontWeight.Normal,
        fontSize    = 15.sp,
        fontFamily  = Poppins,
        letterSpacing = 0.sp,
        lineHeight  = 20.sp
    ),
    // ── titleSmall    13sp Regular ────────────────────────────────────────────
    titleSmall = TextStyle(
        fontWeight  = FontWeight.Normal,
        fontSize    = 13.sp,
        fontFamily  = Poppins,
        letterSpacing = 0.sp,
        lineHeight  = 18.sp
    ),
    // ── bodyLarge     17sp Regular ────────────────────────────────────────────
    bodyLarge = TextStyle(
        fontWeight  = FontWeight.Normal,
        fontSize    = 17.sp,
        fontFamily  = Poppins,
        letterSpacing = 0.sp,
        lineHeight  = 22.sp
    ),
    // ── bodyMedium    13sp Regular ────────────────────────────────────────────
    bodyMedium = TextStyle(
        fontWeight  = FontWeight.Normal,
        fontSize    = 13.sp,
        fontFamily  = Poppins,
        letterSpacing = 0.sp,
        lineHeight  = 18.sp
    ),
    // ── bodySmall     12sp Regular ────────────────────────────────────────────
    bodySmall = TextStyle(
        fontWeight  = FontWeight.Normal,
        fontSize    = 12.sp,
        fontFamily  = Poppins,
        letterSpacing = 0.sp,
        lineHeight  = 16.sp
    ),
    // ── labelLarge    13sp Regular ────────────────────────────────────────────
    labelLarge = TextStyle(
        fontWeight  = FontWeight.Normal,
        fontSize    = 13.sp,
        fontFamily  = Poppins,
        letterSpacing = 0.sp,
        lineHeight  = 18.sp
    ),
    labelMedium = TextStyle(
        fontWeight  = FontWeight.Normal,
        fontSize    = 12.sp,
        fontFamily  = Poppins,
        letterSpacing = 0.sp,
        lineHeight  = 16.sp
    ),
    labelSmall = TextStyle(
        fontWeight  = FontWeight.Normal,
        fontSize    = 11.sp,
        fontFamily  = Poppins,
        letterSpacing = 0.sp,
        lineHeight  = 13.sp
    )
)
