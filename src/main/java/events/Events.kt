/*
 * Four data-free singletons; as objects each has one instance, so they compare by identity.
 */
package events

object DeliveryBannerShown

object PairBannerShown

object PickupRefreshed

object RatingBannerClicked
