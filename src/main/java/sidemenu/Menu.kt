/*
 * Drives the side menu. MenuViewModel reads the account list and the logged-in id from the store,
 * publishes the current account and the menu items, and signals the screen through one-shot
 * events. Switching writes the account's id as the logged-in user and refreshes. A switch can come
 * from AccountSwitchDialogFragment, which shares the activity's MenuViewModel, or from the profile
 * screen's result.
 */
package sidemenu

import account.Account
import account.AccountType
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.apcurium.MK.CasinoTaxi.R
import core.AppViewModelFactory
import core.EXTRA_ACCOUNT_ID
import core.HistoryScreen
import core.Screen
import result.Result
import storage.PreferenceStore
import tracking.Tracker
import util.Event

sealed class DrawerEvent
object OpenDrawer : DrawerEvent()
object CloseDrawer : DrawerEvent()

class MenuItem(val text: String, val icon: Drawable?, val onClick: () -> Unit)

/** The side menu: the current account of the app-wide store, and the items. */
class MenuViewModel(
    application: Application,
    private val store: PreferenceStore,
    val menuTracker: Tracker,
) : common.BaseViewModel(application) {
    /**
     * Null when no id is stored or the stored id matches no account.
     */
    val account = MutableLiveData<Account?>()
    val items = MutableLiveData<List<MenuItem>>()
    val navigationEvent = MutableLiveData<Event<Screen>>()
    val drawerEvent = MutableLiveData<Event<DrawerEvent>>()
    val accountSwitchEvent = MutableLiveData<Event<Unit>>()
    val accountProfileEvent = MutableLiveData<Event<Account>>()

    /** The accounts the app holds, stored as "id|TYPE|name". */
    val accounts: List<Account>
        get() = (store.getStringSet(ACCOUNTS) as? Result.Success)?.data.orEmpty()
            .map { it.split('|', limit = 3).let { (id, type, name) -> Account(id, name, AccountType.valueOf(type)) } }
            .sortedBy { it.name }

    fun start() = refresh()

    override fun refresh() {
        // A failed read gives null, so no account is shown as current.
        val current = (store.getString(LOGGED_IN_USER_ID) as? Result.Success)?.data
        // postValue delivers later on the main thread, so code running in the same call still
        // reads the old value.
        account.postValue(accounts.find { it.id == current })
        val app = getApplication<Application>()
        items.postValue(
            listOf(
                MenuItem(app.getString(R.string.history), ContextCompat.getDrawable(app, R.drawable.ic_history)) {
                    // These events are set directly, so the click must run on the main thread. The
                    // drawer is asked to close before navigation is asked for.
                    drawerEvent.value = Event(CloseDrawer)
                    navigationEvent.value = Event(HistoryScreen)
                },
                MenuItem(app.getString(R.string.switch_account), null) { accountSwitchEvent.value = Event(Unit) },
            )
        )
    }

    fun openDrawer() = drawerEvent.postValue(Event(OpenDrawer))

    fun showProfile() {
        account.value?.let { accountProfileEvent.value = Event(it) }
    }

    fun switchAccount(account: Account) {
        // Stored with no userId, in the store's default file, which is where refresh reads it
        // back.
        store.putString(LOGGED_IN_USER_ID, account.id)
        refresh()
    }

    /** The profile screen answers with the account to use. */
    fun handleActivityResult(data: Intent?) {
        // No intent or no id leaves the current account as it is, and an id not in the list is
        // ignored.
        val id = data?.getStringExtra(EXTRA_ACCOUNT_ID) ?: return
        accounts.find { it.id == id }?.let(::switchAccount)
    }

    companion object {
        /**
         * Store keys. Each ACCOUNTS entry is split at its first two '|' only, so "1|X|A|B" gives
         * id 1, type X and name "A|B", with X naming an AccountType.
         */
        const val ACCOUNTS = "ACCOUNTS"
        const val LOGGED_IN_USER_ID = "LOGGED_IN_USER_ID"
    }
}

class AccountSwitchDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Takes the activity-scoped MenuViewModel, so the switch reaches the same instance the
        // menu screen observes.
        val menu = ViewModelProvider(requireActivity(), AppViewModelFactory(requireActivity()))[MenuViewModel::class.java]
        // The list is read once and indexed by which, so the tapped name and the switched account
        // come from the same sorted list.
        val accounts = menu.accounts
        return AlertDialog.Builder(requireContext()).setTitle(R.string.switch_account)
            .setItems(accounts.map { it.name }.toTypedArray()) { _, which -> menu.switchAccount(accounts[which]) }
            .create()
    }
}
