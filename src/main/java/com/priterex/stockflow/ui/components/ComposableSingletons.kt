/*
 * Holds a fixed set of composable lambdas for shared UI pieces: icons, text labels, status badges,
 * a loading placeholder row, a rail logo and photo-source options. Each lambda is built once, when
 * SharedComponentsKt is first initialized, and a matching getter hands it out. Because each getter
 * returns the stored lambda, callers get the same instance on every call rather than a new lambda
 * per recomposition. Text styles read MaterialTheme.typography when the lambda runs, and lambdas
 * typed with a ColumnScope or RowScope receiver can only be invoked inside that kind of layout.
 */
package com.priterex.stockflow.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.AddAPhoto
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.HighQuality
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.priterex.stockflow.ui.theme.GradientColors
import com.priterex.stockflow.ui.theme.StockFlowShapeTokens
import com.priterex.stockflow.ui.theme.error
import com.priterex.stockflow.ui.theme.neutral
import com.priterex.stockflow.ui.theme.onSurface
import com.priterex.stockflow.ui.theme.primary
import com.priterex.stockflow.ui.theme.success

/**
 * Serves only as a namespace. All content lives in the nested SharedComponentsKt object.
 */
public object ComposableSingletons {
  // Reusable composable content blocks for the shared components.
  public object SharedComponentsKt {
    /**
     * Has its own contentDescription because no text sits beside it in this lambda. The
     * AutoMirrored icon is flipped automatically in right-to-left layouts.
     */
    private final var backIcon: @Composable () -> Unit = {
          Icon(imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
              contentDescription = "Back", tint = primary)
    }

    private final var resetPasswordText: @Composable () -> Unit = {
          Text(text = "Reset Password",
                style = MaterialTheme.typography.bodyMedium)
    }

    /**
     * Passes null as contentDescription, so accessibility services skip this 18dp icon and rely on
     * nearby text for meaning.
     */
    private final var lockIcon: @Composable () -> Unit = {
          Icon(imageVector = Icons.Outlined.Lock, contentDescription = null,
              modifier = Modifier.size(18.dp), tint = primary)
    }

    /**
     * Uses the theme's error color to mark sign-out as a destructive action, matching the tint of
     * logoutIcon below.
     */
    private final var signOutText: @Composable () -> Unit = {
          Text(text = "Sign Out", color = error, style =
              MaterialTheme.typography.bodyMedium)
    }

    private final var logoutIcon: @Composable () -> Unit = {
          Icon(imageVector = Icons.AutoMirrored.Outlined.Logout,
              contentDescription = null, modifier = Modifier.size(18.dp), tint =
              error)
    }

    /**
     * Sets no tint, so Icon falls back to the current LocalContentColor of whatever container
     * hosts it.
     */
    private final var addStockIcon: @Composable () -> Unit = {
          Icon(imageVector = Icons.Filled.Add, contentDescription = "Add Stock",
              modifier = Modifier.size(24.dp))
    }

    /**
     * Uses 5dp vertical padding and a 6dp gap, slightly roomier than the 4dp and 4dp used by the
     * pass and failed badges.
     */
    private final var originalQualityBadge: @Composable () -> Unit = {
          Row(modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
              horizontalArrangement = Arrangement.Start, verticalAlignment =
              Alignment.CenterVertically) {
            Icon(imageVector = Icons.Outlined.HighQuality, contentDescription =
                null, modifier = Modifier.size(14.dp), tint = primary)
            Spacer(modifier = Modifier.width(6.dp))
            Text(text = "Original Quality", color = primary, fontWeight =
                FontWeight.Medium, style = MaterialTheme.typography.bodySmall)
          }
    }

    private final var closeIcon: @Composable () -> Unit = {
          Icon(imageVector = Icons.Filled.Close, contentDescription = "Close",
              modifier = Modifier.size(20.dp), tint = Color.White)
    }

    /**
     * Uses a 0.7 alpha to soften the neutral tint. filterIcon applies the same alpha to primary,
     * so the two icons differ only in hue.
     */
    private final var searchIcon: @Composable () -> Unit = {
          Icon(imageVector = Icons.Outlined.Search, contentDescription =
              "Search", modifier = Modifier.size(20.dp), tint =
              neutral.copy(alpha = 0.7f))
    }

    private final var filterIcon: @Composable () -> Unit = {
          Icon(imageVector = Icons.Outlined.Tune, contentDescription = "Filter",
              modifier = Modifier.size(20.dp), tint =
              primary.copy(alpha = 0.7f))
    }

    /**
     * Has a ColumnScope receiver, so it must be placed inside a Column. It can be repeated there
     * to stack several placeholder rows.
     */
    private final var shimmerRow: @Composable ColumnScope.() -> Unit = {
          Row(modifier = Modifier.padding(16.dp), horizontalArrangement =
              Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // Clip is applied before shimmer receives the chain, so anything shimmer appends is
            // drawn inside the thumbnail shape.
            Box(modifier = shimmer(Modifier.size(44.dp).clip(StockFlowShapeTokens.thumbnail)))
            Spacer(modifier = Modifier.width(12.dp))
            // This weight comes from the enclosing Row, not the lambda's ColumnScope receiver. The
            // column takes whatever width is left after the 44dp thumbnail and the 12dp spacer.
            Column(modifier = Modifier.weight(1f), verticalArrangement =
                Arrangement.Top, horizontalAlignment = Alignment.Start) {
              // Sizes both bars as fractions of the weighted column. For example, a 200dp column
              // gives a 110dp top bar here and a 70dp lower bar.
              Box(modifier = shimmer(Modifier.fillMaxWidth(0.55f).height(16.dp).clip(RoundedCornerShape(4.dp))))
              Spacer(modifier = Modifier.height(8.dp))
              Box(modifier = shimmer(Modifier.fillMaxWidth(0.35f).height(12.dp).clip(RoundedCornerShape(4.dp))))
            }
          }
    }

    /**
     * Has a RowScope receiver, so it fits slots whose content lambda is RowScope-typed, such as
     * Material3 button content.
     */
    private final var closeText: @Composable RowScope.() -> Unit = {
          Text(text = "Close", color = primary, fontWeight = FontWeight.Medium)
    }

    /**
     * Shares its row layout with failedBadge. Only the icon, the word and the color (success
     * versus error) differ between the two.
     */
    private final var passBadge: @Composable () -> Unit = {
          Row(modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
              horizontalArrangement = Arrangement.Start, verticalAlignment =
              Alignment.CenterVertically) {
            Icon(imageVector = Icons.Outlined.CheckCircle, contentDescription =
                null, modifier = Modifier.size(14.dp), tint = success)
            Spacer(modifier = Modifier.width(4.dp))
            Text(text = "Pass", color = success, fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodySmall)
          }
    }

    private final var failedBadge: @Composable () -> Unit = {
          Row(modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
              horizontalArrangement = Arrangement.Start, verticalAlignment =
              Alignment.CenterVertically) {
            Icon(imageVector = Icons.Outlined.Warning, contentDescription =
                null, modifier = Modifier.size(14.dp), tint = error)
            Spacer(modifier = Modifier.width(4.dp))
            Text(text = "Failed", color = error, fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodySmall)
          }
    }

    /**
     * Has no icon. The same 10dp and 4dp padding keeps its text aligned with the pass and failed
     * badges when they are swapped in the same slot.
     */
    private final var noTestBadge: @Composable () -> Unit = {
          Text(text = "No Test", modifier = Modifier.padding(horizontal = 10.dp,
              vertical = 4.dp), color = neutral, style =
              MaterialTheme.typography.bodySmall)
    }

    /**
     * Applies padding before clip and background, so the gradient fills only the inner area. For
     * example, 48 minus two times 8 leaves a 32dp rounded square with 10dp corners, with the 22dp
     * icon centered in it.
     */
    private final var railLogo: @Composable ColumnScope.() -> Unit = {
          Box(modifier = Modifier.size(48.dp).padding(8.dp).clip(RoundedCornerShape(10.dp)).background(brush=GradientColors.logoGradientDiagonal),
              contentAlignment = Alignment.Center) {
            Icon(imageVector = Icons.Outlined.Inventory2, contentDescription =
                null, modifier = Modifier.size(22.dp), tint = Color.White)
          }
    }

    private final var photoSourceTitle: @Composable () -> Unit = {
          Text(text = "Select Photo Source", color = onSurface, style =
              MaterialTheme.typography.titleMedium)
    }

    /**
     * The trailing weighted spacer absorbs any leftover row width, which keeps the icon and label
     * packed at the start.
     */
    private final var cameraOption: @Composable RowScope.() -> Unit = {
          Icon(imageVector = Icons.Outlined.AddAPhoto, contentDescription =
              null, modifier = Modifier.size(22.dp), tint = primary)
          Spacer(modifier = Modifier.width(12.dp))
          Text(text = "Capture from Camera", color = onSurface, style =
              MaterialTheme.typography.bodyLarge)
          Spacer(modifier = Modifier.weight(1f))
    }

    /**
     * Mirrors cameraOption exactly, apart from the icon and the label text.
     */
    private final var galleryOption: @Composable RowScope.() -> Unit = {
          Icon(imageVector = Icons.Outlined.Image, contentDescription = null,
              modifier = Modifier.size(22.dp), tint = primary)
          Spacer(modifier = Modifier.width(12.dp))
          Text(text = "Upload from Gallery", color = onSurface, style =
              MaterialTheme.typography.bodyLarge)
          Spacer(modifier = Modifier.weight(1f))
    }

    /**
     * Emits nothing. It is for slots that require a composable but should render no content.
     */
    private final var emptyContent: @Composable () -> Unit = {
    }

    /**
     * Colored neutral, while retryText below is colored primary. Placed side by side, this gives
     * the retry action the stronger emphasis.
     */
    private final var cancelText: @Composable RowScope.() -> Unit = {
          Text(text = "Cancel", color = neutral)
    }

    private final var retryText: @Composable RowScope.() -> Unit = {
          Text(text = "Retry", color = primary)
    }

    /**
     * Each getter returns the stored property as is, so repeated calls always yield the identical
     * lambda instance created during object initialization.
     */
    public final fun getBackIcon(): @Composable () -> Unit = backIcon

    public final fun getResetPasswordText(): @Composable () -> Unit =
        resetPasswordText

    public final fun getLockIcon(): @Composable () -> Unit = lockIcon

    public final fun getSignOutText(): @Composable () -> Unit =
        signOutText

    public final fun getLogoutIcon(): @Composable () -> Unit = logoutIcon

    public final fun getAddStockIcon(): @Composable () -> Unit = addStockIcon

    public final fun getOriginalQualityBadge(): @Composable () -> Unit = originalQualityBadge

    public final fun getCloseIcon(): @Composable () -> Unit = closeIcon

    public final fun getSearchIcon(): @Composable () -> Unit = searchIcon

    public final fun getFilterIcon(): @Composable () -> Unit = filterIcon

    /**
     * Keeps the ColumnScope receiver type, so callers invoke the returned lambda from within a
     * Column's content.
     */
    public final fun getShimmerRow(): @Composable ColumnScope.() -> Unit =
        shimmerRow

    public final fun getCloseText(): @Composable RowScope.() -> Unit =
        closeText

    public final fun getPassBadge(): @Composable () -> Unit = passBadge

    public final fun getFailedBadge(): @Composable () -> Unit = failedBadge

    public final fun getNoTestBadge(): @Composable () -> Unit = noTestBadge

    public final fun getRailLogo(): @Composable ColumnScope.() -> Unit =
        railLogo

    public final fun getPhotoSourceTitle(): @Composable () -> Unit = photoSourceTitle

    public final fun getCameraOption(): @Composable RowScope.() -> Unit =
        cameraOption

    public final fun getGalleryOption(): @Composable RowScope.() -> Unit =
        galleryOption

    /**
     * Returns the no-op lambda. Invoking it adds nothing to the composition.
     */
    public final fun getEmptyContent(): @Composable () -> Unit = emptyContent

    public final fun getCancelText(): @Composable RowScope.() -> Unit =
        cancelText

    /**
     * Like the other RowScope getters, the returned lambda can only be invoked with a RowScope
     * receiver.
     */
    public final fun getRetryText(): @Composable RowScope.() -> Unit = retryText
  }
}
