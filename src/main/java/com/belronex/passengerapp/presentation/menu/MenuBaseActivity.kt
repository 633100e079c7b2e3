/*
 * Provides a base activity that places each subclass's screen inside a side-menu drawer layout and
 * drives that drawer from MenuViewModel. A subclass passes its own layout to setContentView, which
 * nests it in the drawer layout, connects the menu view model's LiveData events to navigation,
 * drawer toggling, the account-switch dialog and the account profile screens, then starts the view
 * model. menuViewModel is lateinit and is read inside setContentView, so it must be assigned
 * before that call. Back presses and activity results also go through the menu.
 */
package com.belronex.passengerapp.presentation.menu

import account.AccountType
import android.content.Intent
import android.view.View
import androidx.annotation.Keep
import androidx.appcompat.widget.l_2
import androidx.core.view.GravityCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.viewModelScope
import com.apcurium.MK.CasinoTaxi.R
import common.BaseViewModel
import core.BaseActivity
import core.BusinessAccountScreen
import core.PersonalAccountScreen
import core.navigateTo
import databinding.ActivityMenuBaseBinding
import g.i_2
import gt.m0_2
import kotlinx.coroutines.launch
import sidemenu.AccountSwitchDialogFragment
import sidemenu.CloseDrawer
import sidemenu.MenuViewModel
import sidemenu.OpenDrawer
import util.Event

@Keep
abstract class MenuBaseActivity<T : BaseViewModel>(viewModelClass: Class<T>) : BaseActivity<T>(viewModelClass) {

    private lateinit var menuBaseActivityBinding: ActivityMenuBaseBinding
    lateinit var menuViewModel: MenuViewModel

    override fun setContentView(view: View) {
        menuBaseActivityBinding = DataBindingUtil.inflate(layoutInflater, R.layout.activity_menu_base, null, false)
        val contentView = menuBaseActivityBinding.activityMenuBaseContentView
        // Removes any earlier children so that a repeated setContentView replaces the content
        // instead of stacking it.
        contentView.removeAllViews()
        contentView.addView(DataBindingUtil.bind<ViewDataBinding>(view)?.root)

        // Each observer acts only when getContentIfNotHandled returns non-null content for the
        // Event.
        menuViewModel.navigationEvent.observe(this) { event ->
            event.getContentIfNotHandled()?.let { navigation ->
                navigateTo(this, navigation)
            }
        }

        menuViewModel.drawerEvent.observe(this) { event ->
            event.getContentIfNotHandled()?.let {
                when (it) {
                    OpenDrawer -> openDrawer()
                    CloseDrawer -> closeDrawer()
                    else -> Unit
                }
            }
        }
        menuViewModel.accountSwitchEvent.observe(this) { event ->
            event.getContentIfNotHandled()?.let { showAccountSwitch() }
        }

        menuViewModel.accountProfileEvent.observe(this) { event ->
            event.getContentIfNotHandled()?.let {
                // Any account type other than the three listed opens nothing.
                when (it.accountType) {
                    AccountType.PERSONAL -> l_2.A(this, PersonalAccountScreen)
                    AccountType.LEGACY_BUSINESS, AccountType.BUSINESS_SOLUTION -> l_2.A(this, BusinessAccountScreen)
                    else -> Unit
                }
            }
        }

        // The close button closes the drawer directly and also posts CloseDrawer. The drawerEvent
        // observer above then receives that event and calls closeDrawer a second time, which
        // changes nothing once the drawer is closed.
        menuBaseActivityBinding.closeButton.setOnClickListener {
            closeDrawer()
            menuViewModel.drawerEvent.postValue(Event(CloseDrawer))
            menuViewModel.menuTracker.onMenuClosed()
        }
        menuBaseActivityBinding.lifecycleOwner = this
        menuBaseActivityBinding.setViewModel(menuViewModel)
        // The drawer layout's root, not the subclass's view, becomes the activity's content.
        super.setContentView(menuBaseActivityBinding.root)
        // The view model is started only after the binding and every observer are in place.
        menuViewModel.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request code 444 are passed to the menu view model.
        if (requestCode == 444) {
            // Because it runs in viewModelScope, the handling is cancelled if the view model is
            // cleared.
            menuViewModel.viewModelScope.launch(m0_2.b) {
                menuViewModel.handleActivityResult(data)
            }
        }
    }

    override fun onBackPressed() {
        // Back first closes an open start drawer. The activity is only left when the drawer is
        // already closed.
        if (menuBaseActivityBinding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer()
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // The menu is refreshed on every resume, including the first one after creation.
        menuViewModel.refresh()
    }

    private fun closeDrawer() {
        menuBaseActivityBinding.drawerLayout.closeDrawer(GravityCompat.START)
    }

    private fun openDrawer() {
        menuBaseActivityBinding.drawerLayout.openDrawer(GravityCompat.START)
    }

    private fun showAccountSwitch() {
        val dialog = AccountSwitchDialogFragment()
        dialog.show(
            supportFragmentManager,
            i_2.h(dialog)
        )
    }
}
