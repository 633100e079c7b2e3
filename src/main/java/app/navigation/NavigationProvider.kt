/*
 * Contract for reading navigation params and for clearing their source.
 */
package app.navigation

import navigation.NavigationParams
import result.Outcome
import result.Result

interface NavigationProvider {
    fun getNavigationParams(): Result<NavigationParams>

    fun clearNavigationExtras(): Outcome
}
