/*
 * Declares three empty UI classes with no members of their own.
 */
package ui

class BottomSheetState

class ErrorDialog

class RouteState
