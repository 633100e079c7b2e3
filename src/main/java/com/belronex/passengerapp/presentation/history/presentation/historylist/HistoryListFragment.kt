/*
 * Screen that lists history entries in tabs. It inflates the data-bound layout, wires the view
 * model and lifecycle into the binding, installs the toolbar as the action bar with an up button,
 * and fills a tabbed view pager from HistoryPagerAdapter. The navigation click is handed to
 * NavigationClickListener.
 */
package com.belronex.passengerapp.presentation.history.presentation.historylist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.apcurium.MK.CasinoTaxi.R
import listeners.NavigationClickListener
import bindings.FragmentHistoryListBinding
import historylist.BaseFragment
import historylist.HistoryListViewModel
import historylist.HistoryPagerAdapter

class HistoryListFragment : BaseFragment<HistoryListViewModel>(HistoryListViewModel::class.java) {

    companion object {
        const val DEFAULT_TAB_INDEX = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view returned by the base class is not used; the data-bound root below is returned
        // instead.
        super.onCreateView(inflater, container, savedInstanceState)

        val binding: FragmentHistoryListBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_history_list, container, false)
        // Using the view lifecycle rather than the fragment's lets LiveData bindings stop
        // observing when the view is destroyed.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel

        (activity as? AppCompatActivity)?.setSupportActionBar(binding.toolbar)
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener(NavigationClickListener(this))
        binding.apply {
            val viewPager = fragmentHistoryListViewPager
            val tabLayout = fragmentHistoryListTabLayout
            // The pages are nested fragments, so they use the child fragment manager and are tied
            // to this fragment's lifecycle.
            viewPager.adapter = HistoryPagerAdapter(context, childFragmentManager)
            tabLayout.setupWithViewPager(viewPager)
        }
        return binding.root
    }
}
