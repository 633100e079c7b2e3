/*
 * Declares an app-level subclass of MapSummaryFragment that adds no behaviour of its own.
 */
package com.belronex.passengerapp.presentation.map.presentation

import mapsummary.MapSummaryFragment

class AppMapSummaryFragment : MapSummaryFragment()
