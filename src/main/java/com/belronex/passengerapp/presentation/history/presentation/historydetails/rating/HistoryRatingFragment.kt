/*
 * Reads the history id from navigation arguments into the view model before the base class sets up
 * the view.
 */
package com.belronex.passengerapp.presentation.history.presentation.historydetails.rating

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.navArgs
import rating.BaseFragment
import rating.HistoryRatingFragmentArgs
import rating.HistoryRatingViewModel

class HistoryRatingFragment : BaseFragment<HistoryRatingViewModel>(HistoryRatingViewModel::class.java) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args by navArgs<HistoryRatingFragmentArgs>()
        viewModel.historyId = args.historyId
        // Runs after historyId is assigned, so the base implementation already sees the id.
        super.onViewCreated(view, savedInstanceState)
    }

}
