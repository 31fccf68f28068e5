/*
 * Defines the app palette as top-level Compose colors and builds two Material 3 schemes from them:
 * a dark one that wires in nearly every constant here, and a light one that reuses only the brand
 * and error colors and sets its own grays inline. The schemes sit below the constants because
 * top-level properties in a file initialize top to bottom. GlassColors, GradientColors and
 * StatusColors also read these constants directly, so a change here can reach screens that never
 * use the scheme.
 */
package com.priterex.stockflow.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

// ── Background layers ────────────────────────────────────────────────────────
// Deep dark background — the canvas
val Background                  = Color(0xFF1A1A2E)

// Surface layers — progressive elevation
val Surface                     = Color(0xFF1A1A2E)
/**
 * Same value as Background and Surface, so the lowest container tier does not stand out from the
 * canvas; the tiers only begin to lighten at SurfaceContainerLow.
 */
val SurfaceContainerLowest      = Color(0xFF1A1A2E)
val SurfaceContainerLow         = Color(0xFF22223A)
val SurfaceContainer            = Color(0xFF22223A)
val SurfaceContainerHigh        = Color(0xFF2C2C44)
val SurfaceContainerHighest     = Color(0xFF363650)
/**
 * Same literal as SurfaceContainerHigh but a separate value; GradientColors builds the navigation
 * bar border from SurfaceContainerHigh, not from this.
 */
val SurfaceVariant              = Color(0xFF2C2C44)

// ── Text and icons ───────────────────────────────────────────────────────────
val OnBackground                = Color(0xFFFFFFFF)
val OnSurface                   = Color(0xFFFFFFFF)
val OnSurfaceVariant            = Color(0xFFB0B0CC)
/**
 * GlassColors repeats these literals as cardBorder, divider and cardBorderFocused instead of
 * referencing them, so theme borders and card borders must be edited together to stay matched.
 */
val Outline                     = Color(0xFF3A3A52)
val OutlineVariant              = Color(0xFF4A4A64)

// ── Inverse ──────────────────────────────────────────────────────────────────
val InverseSurface              = Color(0xFFFFFFFF)
val InverseOnSurface            = Color(0xFF1A1A2E)

// ── Brand ────────────────────────────────────────────────────────────────────
// Primary — warm coral
val Primary                     = Color(0xFFFF6B6B)
/**
 * Neither scheme uses PrimaryDark; GradientColors uses it as the end stop of coralGradient.
 */
val PrimaryDark                 = Color(0xFFE05555)
/**
 * The top byte of a Compose Color literal is alpha: 0x1A is 26 of 255, about 10% opacity over
 * Primary's RGB. That is why the light scheme's Primary.copy(alpha = 0.1f) comes out nearly
 * identical; the other 0x1A containers follow the same rule.
 */
val PrimaryContainer            = Color(0x1AFF6B6B)
val OnPrimary                   = Color(0xFFFFFFFF)
val OnPrimaryContainer          = Color(0xFFFF6B6B)

// Secondary — electric teal
val Secondary                   = Color(0xFF4ECDC4)
val SecondaryContainer          = Color(0x1A4ECDC4)
val OnSecondaryContainer        = Color(0xFF4ECDC4)

// Accent — gold for alerts
val AccentAlert                 = Color(0xFFF7DC6F)

// ── Semantic status colors ───────────────────────────────────────────────────
val Success                     = Color(0xFF4ECDC4)    // Green semantics → teal in dark theme
/**
 * StatusColors takes its text colors from Success, Pending, Neutral and Error, so changing these
 * recolors status labels too.
 */
val Pending                     = Color(0xFFF7DC6F)    // Warning / pending → gold
val Neutral                     = Color(0xFF7C7C96)    // Neutral gray for sold/discarded
/**
 * Error repeats Primary's literal instead of referencing it, so the two drift apart if only one is
 * edited; ErrorContainer likewise mirrors PrimaryContainer.
 */
val Error                       = Color(0xFFFF6B6B)
val OnError                     = Color(0xFFFFFFFF)
val ErrorContainer              = Color(0x1AFF6B6B)
val OnErrorContainer            = Color(0xFFFF6B6B)

// ── Teal, purple and tertiary ────────────────────────────────────────────────
val Teal                        = Color(0xFF4ECDC4)
/**
 * Purple and Tertiary hold the same literal, but the schemes use only Tertiary and its derived
 * roles.
 */
val Purple                      = Color(0xFFA78BFA)
val Tertiary                    = Color(0xFFA78BFA)
val OnTertiary                  = Color(0xFFFFFFFF)
val TertiaryContainer           = Color(0x1AA78BFA)
val OnTertiaryContainer         = Color(0xFFA78BFA)

// ── Dark color scheme (default) ──────────────────────────────────────────────
val WarehouseColorScheme: ColorScheme = darkColorScheme(
    primary                  = Primary,
    onPrimary                = OnPrimary,
    primaryContainer         = PrimaryContainer,
    onPrimaryContainer       = OnPrimaryContainer,
    secondary                = Secondary,
    onSecondary              = OnPrimary,
    secondaryContainer       = SecondaryContainer,
    onSecondaryContainer     = OnSecondaryContainer,
    tertiary                 = Tertiary,
    onTertiary               = OnTertiary,
    tertiaryContainer        = TertiaryContainer,
    onTertiaryContainer      = OnTertiaryContainer,
    background               = Background,
    onBackground             = OnBackground,
    surface                  = Surface,
    onSurface                = OnSurface,
    surfaceVariant           = SurfaceVariant,
    onSurfaceVariant         = OnSurfaceVariant,
    inverseSurface           = InverseSurface,
    inverseOnSurface         = InverseOnSurface,
    error                    = Error,
    onError                  = OnError,
    errorContainer           = ErrorContainer,
    onErrorContainer         = OnErrorContainer,
    outline                  = Outline,
    outlineVariant           = OutlineVariant,
    surfaceContainer         = SurfaceContainer,
    surfaceContainerHigh     = SurfaceContainerHigh,
    surfaceContainerHighest  = SurfaceContainerHighest,
    surfaceContainerLow      = SurfaceContainerLow,
    surfaceContainerLowest   = SurfaceContainerLowest,
)

// ── Light color scheme ───────────────────────────────────────────────────────
val LightColorScheme: ColorScheme = lightColorScheme(
    primary = Primary,
    onPrimary = OnPrimary,
    primaryContainer = Primary.copy(alpha = 0.1f),
    onPrimaryContainer = Primary,
    secondary = Secondary,
    onSecondary = OnPrimary,
    secondaryContainer = Secondary.copy(alpha = 0.1f),
    onSecondaryContainer = Secondary,
    tertiary = Tertiary,
    onTertiary = OnTertiary,
    tertiaryContainer = Tertiary.copy(alpha = 0.1f),
    onTertiaryContainer = Tertiary,
    error = Error,
    onError = OnError,
    errorContainer = Error.copy(alpha = 0.1f),
    onErrorContainer = Error,
    background = Color(0xFFF2F2F7),
    onBackground = Color(0xFF000000),
    surface = Color(0xFFF2F2F7),
    onSurface = Color(0xFF000000),
    surfaceVariant = Color(0xFFE5E5EA),
    onSurfaceVariant = Color(0x993C3C43),
    outline = Color(0xFFC6C6C8),
    outlineVariant = Color(0xFFD1D1D6),
    inverseSurface = Color(0xFF000000),
    inverseOnSurface = Color(0xFFF2F2F7),
    surfaceContainer = Color(0xFFE5E5EA),
    surfaceContainerHigh = Color(0xFFD1D1D6),
    surfaceContainerHighest = Color(0xFFC7C7CC),
    surfaceContainerLow = Color(0xFFF2F2F7),
    surfaceContainerLowest = Color.White
)
