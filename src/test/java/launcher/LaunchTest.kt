/*
 * Checks how links start the app: which activity opens, which NavigationParams reach it as an
 * extra, that a rating link shows the rating fragment, and that the welcome link opens onboarding,
 * shows its queries and continues to the main screen. It also drives IntentNavigationProvider
 * directly, reading from a link or from the extras and then clearing both.
 */
package launcher

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import app.navigation.IntentNavigationProvider
import com.apcurium.MK.CasinoTaxi.R
import com.belronex.passengerapp.presentation.history.presentation.historydetails.rating.HistoryRatingFragment
import com.belronex.passengerapp.presentation.main.MainActivity
import com.belronex.passengerapp.presentation.onboarding.presentation.OnboardingActivity
import core.launch
import core.open
import intent.ExtrasSource
import intent.UriSource
import navigation.EXTRA_NAVIGATION_PARAMS
import navigation.NavigationParams
import navigation.NavigationParams.BookingParams
import navigation.NavigationParams.RideTrackingParams
import navigation.NavigationParams.WelcomeParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import result.Result

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    /**
     * Reads the params back from the activity's intent as the parcelled extra.
     */
    @Suppress("DEPRECATION")
    private fun params(screen: android.app.Activity) = screen.intent.getParcelableExtra<NavigationParams>(EXTRA_NAVIGATION_PARAMS)

    @Test
    fun linksOpenTheirScreens() {
        assertTrue(launch() is MainActivity)
        // A ride-tracking link carries its bookingId query into RideTrackingParams.
        assertEquals(RideTrackingParams("7"), params(launch("casinotaxi://ridetracking?bookingId=7")))
        val rating = launch("casinotaxi://booking/rating?bookingId=9") as MainActivity
        // The rating link puts the rating fragment in the main content, with the bookingId as its
        // historyId.
        val fragment = rating.supportFragmentManager.findFragmentById(R.id.mainContent) as HistoryRatingFragment
        assertEquals("9", fragment.viewModel.historyId)
        // A link that maps to no params keeps params given as an extra; without such an extra,
        // none appear.
        val extra: Intent.() -> Unit = { putExtra(EXTRA_NAVIGATION_PARAMS, BookingParams("3") as NavigationParams) }
        assertEquals(BookingParams("3"), params(launch("casinotaxi://welcome/other", extra)))
        assertNull(params(launch("casinotaxi://welcome/other")))
    }

    @Test
    fun welcomeLinkOpensOnboardingWhichLeadsToTheMainScreen() {
        val screen = launch("casinotaxi://welcome/login/business?company=acme")
        assertEquals(WelcomeParams(mapOf("company" to "acme")), params(screen))
        val welcome = screen.findViewById<TextView>(R.id.onboardingWelcome)
        // Each query shows as a key: value line.
        assertEquals("company: acme", welcome.text)
        assertEquals("team: blue", launch("casinotaxi://welcome/login/business?team=blue").findViewById<TextView>(R.id.onboardingWelcome).text)
        // Continue starts the main screen and finishes onboarding.
        screen.findViewById<TextView>(R.id.onboardingContinue).performClick()
        assertTrue(open(shadowOf(screen).nextStartedActivity) is MainActivity)
        assertTrue(screen.isFinishing)
        assertTrue(screen is OnboardingActivity)
    }

    @Test
    fun providerMapsLinksFallsBackToExtrasAndClearsBoth() {
        fun provider(intent: Intent) = IntentNavigationProvider(UriSource(intent), ExtrasSource(intent))
        fun read(link: String) = (provider(Intent(Intent.ACTION_VIEW, Uri.parse(link))).getNavigationParams() as? Result.Success)?.data
        // An empty query value reads as an empty string, and a ride-tracking link without
        // bookingId gives a null id.
        assertEquals(WelcomeParams(mapOf("a" to "1", "b" to "")), read("casinotaxi://welcome/login/business?a=1&b="))
        assertEquals(RideTrackingParams(null), read("casinotaxi://ridetracking"))
        // Unknown paths and hosts give no params.
        assertNull(read("casinotaxi://booking/other?bookingId=9"))
        assertNull(read("casinotaxi://elsewhere"))
        // This link maps to nothing, so the params come from the extra.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("casinotaxi://x")).putExtra(EXTRA_NAVIGATION_PARAMS, RideTrackingParams("1") as NavigationParams)
        val provider = provider(intent)
        assertEquals(Result.Success(RideTrackingParams("1")), provider.getNavigationParams())
        // Clearing removes both the link data and the extra, so a second read fails.
        provider.clearNavigationExtras()
        assertNull(intent.data)
        assertTrue(provider.getNavigationParams() is Result.Failure)
    }
}
