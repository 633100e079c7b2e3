/*
 * History screen parts: the view model gives the toolbar its title, and the pager adapter builds
 * one text page per entry of the tab array.
 */
package historylist

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.AndroidViewModel
import com.apcurium.MK.CasinoTaxi.R

typealias BaseFragment<T> = rating.BaseFragment<T>

class HistoryListViewModel(application: Application) : AndroidViewModel(application) {
    val title: String = application.getString(R.string.history)
}

/** One page per history tab, titled from the history_tabs array. */
class HistoryPagerAdapter(context: Context?, fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * With a null context there are no titles, so the pager has no pages.
     */
    private val titles = context?.resources?.getStringArray(R.array.history_tabs).orEmpty()

    override fun getCount() = titles.size

    /**
     * The title goes in as an argument, so a recreated page still has it.
     */
    override fun getItem(position: Int): Fragment = HistoryPageFragment().apply { arguments = bundleOf("title" to titles[position]) }

    override fun getPageTitle(position: Int) = titles[position]
}

class HistoryPageFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        TextView(inflater.context).apply { text = requireArguments().getString("title") }
}
