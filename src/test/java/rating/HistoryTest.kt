/*
 * Robolectric tests of the trip history screens. The history tabs follow their pager and the
 * toolbar leads back to the map summary. A rating screen keeps the trip id it was opened with and
 * leads through a dialog to the app's store page, and a rating fragment without a history id fails
 * when attached.
 */
package rating

import android.content.DialogInterface
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.apcurium.MK.CasinoTaxi.R
import com.belronex.passengerapp.presentation.history.presentation.historydetails.rating.HistoryRatingFragment
import com.belronex.passengerapp.presentation.map.presentation.AppMapSummaryFragment
import com.google.android.material.tabs.TabLayout
import core.HistoryScreen
import core.RatingScreen
import core.idle
import core.launch
import core.navigateTo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    /**
     * JUnit makes a new instance for each test, so each test launches its own activity.
     */
    private val screen = launch() as androidx.fragment.app.FragmentActivity

    private fun shown() = screen.supportFragmentManager.findFragmentById(R.id.mainContent)

    @Test
    fun historyTabsFollowThePagerAndUpLeaves() {
        navigateTo(screen, HistoryScreen)
        idle()
        val tabs = screen.findViewById<TabLayout>(R.id.fragmentHistoryListTabLayout)
        val pager = screen.findViewById<ViewPager>(R.id.fragmentHistoryListViewPager)
        val adapter = pager.adapter!!
        // Tab count and titles must match the adapter's pages one by one.
        assertEquals((0 until adapter.count).map { adapter.getPageTitle(it) }, (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        tabs.getTabAt(1)!!.select()
        assertEquals(1, pager.currentItem)
        pager.currentItem = 0
        assertEquals(0, tabs.selectedTabPosition)
        (screen.findViewById<Toolbar>(R.id.toolbar).getChildAt(1) as android.view.View).performClick()
        idle()
        // Clicking the toolbar's second child must bring back the map summary.
        assertTrue(shown() is AppMapSummaryFragment)
    }

    @Test
    fun ratingHoldsItsTripAndLeadsToTheStoreDialog() {
        // Opening a second rating screen over the first checks that the shown fragment and its
        // view model take the new id.
        for (id in listOf("9", "12")) {
            navigateTo(screen, RatingScreen(id))
            idle()
            val rating = shown() as HistoryRatingFragment
            assertEquals(id, rating.viewModel.historyId)
            assertEquals("Rate trip $id", (rating.requireView() as TextView).text)
        }
        // This clicks the screen for trip 12; the dialog's positive button must start the store
        // page for the app's package.
        shown()!!.requireView().performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("market://details?id=com.apcurium.MK.CasinoTaxi", shadowOf(screen).nextStartedActivity.dataString)
    }

    @Test
    fun ratingWithoutHistoryIdFails() {
        for (arguments in listOf(null, Bundle())) {
            val fragment = HistoryRatingFragment().apply { this.arguments = arguments }
            val error = assertThrows(Exception::class.java) {
                screen.supportFragmentManager.beginTransaction().replace(R.id.mainContent, fragment).commitNow()
            }
            // A missing bundle and a bundle without historyId fail with different messages, which
            // are sought in the exception and in its cause. commitNow attaches the fragment at
            // once, so the failure is thrown inside assertThrows.
            assertTrue("${error.message} ${error.cause?.message}".contains(if (arguments == null) "null arguments" else "\"historyId\" is missing"))
        }
    }
}
