/*
 * Gives tracking.Tracker a second name, so both names refer to one type.
 */
package analytics

typealias AnalyticsTracker = tracking.Tracker
