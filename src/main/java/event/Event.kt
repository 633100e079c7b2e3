/*
 * A second name for util.Event, so both refer to one generic type.
 */
package event

typealias Event<T> = util.Event<T>
