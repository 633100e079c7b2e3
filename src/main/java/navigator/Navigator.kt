/*
 * Declares an empty Navigator class with no members of its own.
 */
package navigator

class Navigator
