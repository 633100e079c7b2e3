/*
 * Checks the two preference stores under Robolectric. The app store takes no user; the user store
 * files values per user id and defaults to the logged-in user read from the app store. It also
 * checks that a saved booking is found only for the user who saved it.
 */
package app.prefs

import booking.Address
import booking.Booking
import core.App
import inprogress.FetchBookingInProgressUseCase
import loadbooking.LoadBookingUseCase
import loadresult.LoadBookingResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import result.Outcome
import result.Result
import savebooking.SaveBookingUseCase

@RunWith(RobolectricTestRunner::class)
class PreferenceStoreTest {
    private val app = RuntimeEnvironment.getApplication() as App

    @Test
    fun bookingIsKeptPerLoggedInUser() {
        val save = SaveBookingUseCase(app.userStore)
        val load = LoadBookingUseCase(FetchBookingInProgressUseCase(app.bookingService), app.userStore)
        val booking = Booking(pickup = Address("1 Main St"))
        // Nobody is logged in yet, so saving fails.
        assertEquals(Outcome.Failure, save.save(booking))
        app.appStore.putString("LOGGED_IN_USER_ID", "1")
        assertEquals(Outcome.Completed, save.save(booking))
        assertEquals(LoadBookingResult.Loaded(booking), load())
        // Logging in as user 2 hides user 1's booking.
        app.appStore.putString("LOGGED_IN_USER_ID", "2")
        assertEquals(LoadBookingResult.Empty, load())
    }

    @Test
    fun eachStorePutsGetsRemovesAndClears() {
        // Runs the same sequence on both stores, passing an explicit user to the user store.
        for ((store, user) in listOf(app.appStore to null, app.userStore to "7")) {
            // Before any write, a string reads as Failure, a boolean as false and a set as empty.
            assertEquals(Result.Failure(), store.getString("name", user))
            assertEquals(Result.Success(false), store.getBoolean("flag", user))
            assertEquals(Result.Success(emptySet<String>()), store.getStringSet("set", user))
            store.putString("name", "Ann", user)
            store.putBoolean("flag", true, user)
            store.putStringSet("set", setOf("a", "b"), user)
            assertEquals(Result.Success("Ann"), store.getString("name", user))
            assertEquals(Result.Success(true), store.getBoolean("flag", user))
            assertEquals(Result.Success(setOf("a", "b")), store.getStringSet("set", user))
            store.remove("name", user)
            // remove drops only the one key; clear below drops everything left.
            assertEquals(Result.Success(false), store.contains("name", user))
            assertEquals(Result.Success(true), store.contains("flag", user))
            store.clear(user)
            assertEquals(Result.Success(false), store.contains("flag", user))
        }
    }

    @Test
    fun usersAreKeptApartAndTheLoggedInUserIsTheDefault() {
        val store = app.userStore
        // No user is logged in, so no file name resolves.
        assertNull(store.resolvePrefsName(null))
        store.putString("name", "Ann", "1")
        store.putString("name", "Bob", "2")
        assertEquals(Result.Success("Ann"), store.getString("name", "1"))
        app.appStore.putString("LOGGED_IN_USER_ID", "2")
        // With no userId, the user store reads the logged-in user's file, while the app store
        // holds no such key.
        assertEquals(Result.Success("Bob"), store.getString("name"))
        assertEquals(Result.Failure(), app.appStore.getString("name"))
    }
}
