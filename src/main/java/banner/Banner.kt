package banner

import android.graphics.drawable.Drawable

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
