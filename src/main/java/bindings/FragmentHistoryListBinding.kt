/*
 * A binding that looks up the toolbar, tabs and pager once at construction; setting the view model
 * copies its title onto the toolbar.
 */
package bindings

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.viewpager.widget.ViewPager
import com.apcurium.MK.CasinoTaxi.R
import com.google.android.material.tabs.TabLayout
import historylist.HistoryListViewModel

/** Binding of fragment_history_list. */
class FragmentHistoryListBinding(root: View) : ViewDataBinding(root) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val fragmentHistoryListTabLayout: TabLayout = root.findViewById(R.id.fragmentHistoryListTabLayout)
    val fragmentHistoryListViewPager: ViewPager = root.findViewById(R.id.fragmentHistoryListViewPager)
    /**
     * The toolbar title is written only by this setter, and assigning null also clears the title.
     */
    var viewModel: HistoryListViewModel? = null
        set(value) {
            field = value
            toolbar.title = value?.title
        }
}
