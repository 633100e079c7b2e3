/*
 * Three banner kinds behind a sealed interface, so a when over Banner needs no else branch.
 * Delivery and pair banners take an optional icon, label and click action and must be given
 * isEnabled; the rating banner needs click and dismiss handlers and is enabled by default.
 */
package banner

import android.graphics.drawable.Drawable

import notification.NotificationBanner

sealed interface Banner {
    val isEnabled: Boolean
}

data class DeliveryBanner(
    val icon: Drawable? = null,
    val bannerLabelAccessibility: String? = null,
    val onClicked: (() -> Unit)? = null,
    override val isEnabled: Boolean,
) : Banner

data class PairBanner(
    val icon: Drawable? = null,
    val bannerLabelAccessibility: String? = null,
    val onClicked: (() -> Unit)? = null,
    override val isEnabled: Boolean,
) : Banner

data class RatingBanner(
    val onClicked: () -> Unit,
    val onDismissed: (NotificationBanner.DismissEvent) -> Unit,
    override val isEnabled: Boolean = true,
) : Banner
