/*
 * Bindings for the menu, onboarding and main layouts: views are looked up once at construction,
 * and setViewModel wires clicks, then observes the view model's LiveData for as long as the
 * binding's lifecycle owner lives.
 */
package databinding

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.drawerlayout.widget.DrawerLayout
import com.apcurium.MK.CasinoTaxi.R
import com.belronex.passengerapp.presentation.menu.MenuItemView
import onboarding.OnboardingViewModel
import sidemenu.MenuViewModel

/** Binding of activity_menu_base. */
class ActivityMenuBaseBinding(root: View) : ViewDataBinding(root) {
    val drawerLayout: DrawerLayout = root.findViewById(R.id.drawerLayout)
    val activityMenuBaseContentView: FrameLayout = root.findViewById(R.id.activityMenuBaseContentView)
    val closeButton: Button = root.findViewById(R.id.closeButton)
    val menuButton: Button = root.findViewById(R.id.menuButton)
    val menuAccount: MenuItemView = root.findViewById(R.id.menuAccount)
    val menuItems: LinearLayout = root.findViewById(R.id.menuItems)

    fun setViewModel(viewModel: MenuViewModel) {
        // Clicks are wired before the owner check, so they work even with no lifecycle owner; only
        // the observations are skipped.
        menuButton.setOnClickListener { viewModel.openDrawer() }
        menuAccount.setMenuClick(viewModel::showProfile)
        val owner = lifecycleOwner ?: return
        viewModel.account.observe(owner) { menuAccount.setMenuText(it?.name) }
        // Each list replaces the whole menu: old views are removed and one MenuItemView is built
        // per item in list order, so an empty list leaves the menu blank.
        viewModel.items.observe(owner) { items ->
            menuItems.removeAllViews()
            items.forEach { item ->
                menuItems.addView(MenuItemView(root.context, null).apply {
                    setMenuText(item.text)
                    setMenuIcon(item.icon)
                    setMenuClick(item.onClick)
                })
            }
        }
    }
}

/** Binding of activity_onboarding. */
class ActivityOnboardingBinding(root: View) : ViewDataBinding(root) {
    val onboardingWelcome: TextView = root.findViewById(R.id.onboardingWelcome)
    val onboardingContinue: Button = root.findViewById(R.id.onboardingContinue)

    fun setViewModel(viewModel: OnboardingViewModel) {
        onboardingContinue.setOnClickListener { viewModel.continueToApp() }
        // With no lifecycle owner the welcome text is never set, though Continue still works.
        viewModel.welcomeText.observe(lifecycleOwner ?: return) { onboardingWelcome.text = it }
    }
}

/** Binding of activity_main, which has no variables. */
class ActivityMainBinding(root: View) : ViewDataBinding(root)
