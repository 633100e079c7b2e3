/*
 * A dialog fragment bound to PlayStoreRatingViewModel through its base class, adding nothing else.
 */
package com.belronex.passengerapp.presentation.history.presentation.historydetails.rating

import rating.BaseDialogFragment
import rating.PlayStoreRatingViewModel

class HistoryPlayStoreRatingDialogFragment :
    BaseDialogFragment<PlayStoreRatingViewModel>(PlayStoreRatingViewModel::class.java)
