/*
 * Screen routing. Screen lists the destinations; navigateTo puts map, history and rating fragments
 * into the main content area, shows the rating prompt as a dialog, and starts
 * AccountProfileActivity for a result for the two account screens. That activity shows the current
 * account from MenuViewModel and returns its id under EXTRA_ACCOUNT_ID.
 */
package core

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.apcurium.MK.CasinoTaxi.R
import com.belronex.passengerapp.presentation.history.presentation.historydetails.rating.HistoryPlayStoreRatingDialogFragment
import com.belronex.passengerapp.presentation.history.presentation.historydetails.rating.HistoryRatingFragment
import com.belronex.passengerapp.presentation.history.presentation.historylist.HistoryListFragment
import com.belronex.passengerapp.presentation.map.presentation.AppMapSummaryFragment
import g.i_2
import sidemenu.MenuViewModel

sealed class Screen
object MapScreen : Screen()
object HistoryScreen : Screen()
data class RatingScreen(val historyId: String) : Screen()
object PlayStoreRatingScreen : Screen()
object PersonalAccountScreen : Screen()
object BusinessAccountScreen : Screen()

/**
 * Key of the account id in the profile screen's result intent.
 */
const val EXTRA_ACCOUNT_ID = "accountId"

/** Fragments replace the main screen's content; the profile screens answer request code 444. */
fun navigateTo(activity: FragmentActivity, screen: Screen) {
    val fragments = activity.supportFragmentManager
    val fragment = when (screen) {
        MapScreen -> AppMapSummaryFragment()
        HistoryScreen -> HistoryListFragment()
        is RatingScreen -> HistoryRatingFragment().apply { arguments = bundleOf("historyId" to screen.historyId) }
        // Shown as a dialog tagged with its class name; returns before any fragment transaction.
        PlayStoreRatingScreen -> return HistoryPlayStoreRatingDialogFragment().let { it.show(fragments, i_2.h(it)) }
        // The business extra is true only for BusinessAccountScreen; the answer comes back to the
        // calling activity's onActivityResult under request code 444.
        PersonalAccountScreen, BusinessAccountScreen -> return activity.startActivityForResult(
            Intent(activity, AccountProfileActivity::class.java).putExtra("business", screen == BusinessAccountScreen), 444
        )
    }
    fragments.beginTransaction().replace(R.id.mainContent, fragment)
        .apply { if (screen != MapScreen) addToBackStack(null) }.commit()
}

/** The profile of the current account; its button answers with that account's id. */
class AccountProfileActivity : BaseActivity<MenuViewModel>(MenuViewModel::class.java) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the extra, the personal title is used.
        val title = getString(if (intent.getBooleanExtra("business", false)) R.string.business_account else R.string.personal_account)
        val text = TextView(this)
        val use = Button(this).apply { setText(R.string.use_account) }
        setContentView(LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; addView(text); addView(use) })
        // The click listener is replaced on each account update, so the result carries the latest
        // account; a null account gives an empty name and a null id.
        viewModel.account.observe(this) { account ->
            text.text = "$title\n${account?.name.orEmpty()}"
            use.setOnClickListener { setResult(RESULT_OK, Intent().putExtra(EXTRA_ACCOUNT_ID, account?.id)); finish() }
        }
        viewModel.start()
    }
}
