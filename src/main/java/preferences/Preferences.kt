/*
 * Declares an empty Preferences class with no members of its own.
 */
package preferences

class Preferences
