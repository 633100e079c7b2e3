/*
 * Robolectric tests of the main screen's side menu: the account shown in its header; opening and
 * closing by button, view model and back press; the history item; switching accounts through a
 * chooser dialog; the profile screen's result; and MenuItemView's handling of null setters. Before
 * each test two accounts are stored, the first marked as logged in, and the main activity is
 * launched.
 */
package sidemenu

import android.app.Activity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.apcurium.MK.CasinoTaxi.R
import com.belronex.passengerapp.presentation.history.presentation.historylist.HistoryListFragment
import com.belronex.passengerapp.presentation.main.MainActivity
import com.belronex.passengerapp.presentation.menu.MenuItemView
import core.AccountProfileActivity
import core.App
import core.idle
import core.launch
import core.menuOpen
import core.open
import core.visibleText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    private val app = RuntimeEnvironment.getApplication() as App
    private lateinit var screen: MainActivity

    @Before
    fun start() {
        // Each entry reads id|type|display name, and the header shows the name of the entry whose
        // id is LOGGED_IN_USER_ID.
        app.appStore.putStringSet("ACCOUNTS", setOf("1|PERSONAL|Ann", "2|BUSINESS_SOLUTION|Acme Co"))
        app.appStore.putString("LOGGED_IN_USER_ID", "1")
        screen = launch() as MainActivity
    }

    private fun account() = screen.findViewById<TextView>(R.id.menuAccount).text.toString()

    /**
     * Child 0 leads to trip history and child 1 opens the account chooser.
     */
    private fun item(index: Int) = screen.findViewById<LinearLayout>(R.id.menuItems).getChildAt(index)

    @Test
    fun menuOpensClosesAndLeads() {
        assertEquals("Ann", account())
        screen.findViewById<TextView>(R.id.menuButton).performClick()
        assertTrue(menuOpen(screen))
        screen.findViewById<TextView>(R.id.closeButton).performClick()
        assertFalse(menuOpen(screen))
        // Closing by button records menu_closed with the tracker.
        assertTrue("menu_closed" in app.tracker.events)
        screen.menuViewModel.openDrawer()
        idle()
        assertTrue(menuOpen(screen))
        // With the menu open, back only closes it; the last test shows back finishing the screen
        // once the menu is closed.
        screen.onBackPressed()
        assertFalse(menuOpen(screen))
        item(0).performClick()
        idle()
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.mainContent) is HistoryListFragment)
    }

    @Test
    fun switchAccountAndProfileAnswer() {
        item(1).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        idle()
        assertEquals("Acme Co", account())
        screen.findViewById<TextView>(R.id.menuAccount).performClick()
        val started = shadowOf(screen).nextStartedActivityForResult
        // The header opens the profile for a result under request code 444.
        assertEquals(444, started.requestCode)
        val profile = open(started.intent)
        assertEquals(listOf("Business account\nAcme Co", "Use this account"), visibleText(profile.window.decorView))
        app.appStore.putString("LOGGED_IN_USER_ID", "1")
        screen.menuViewModel.refresh()
        idle()
        screen.findViewById<TextView>(R.id.menuAccount).performClick()
        // After switching back to the first account, the header starts the profile with business
        // false; reading the extra with a default of true makes a missing extra fail.
        assertFalse(shadowOf(screen).nextStartedActivity.getBooleanExtra("business", true))
        ((profile.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1)).performClick()
        // The profile's "Use this account" result, delivered for the first request, switches the
        // header to the business account again.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(profile).resultIntent)
        idle(300)
        assertEquals("Acme Co", account())
    }

    @Test
    fun backWithTheMenuClosedLeavesTheScreen() {
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun menuItemViewKeepsWhatANullLeaves() {
        // Each null setter must keep the earlier value: the text, the very same left drawable, and
        // the click listener.
        val view = MenuItemView(screen, null)
        var clicks = 0
        view.setMenuText("Trips")
        view.setMenuIcon(ContextCompat.getDrawable(screen, R.drawable.ic_history))
        view.setMenuClick { clicks++ }
        val icon = view.compoundDrawables[0]
        view.setMenuText(null)
        view.setMenuIcon(null)
        view.setMenuClick(null)
        view.performClick()
        assertEquals("Trips", view.text.toString())
        assertSame(icon, view.compoundDrawables[0])
        assertEquals(1, clicks)
    }
}
