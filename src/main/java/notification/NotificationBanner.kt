/*
 * Names the two ways a banner can be dismissed.
 */
package notification

object NotificationBanner {
    enum class DismissEvent { USER_DISMISSED, TIMED_OUT }
}
