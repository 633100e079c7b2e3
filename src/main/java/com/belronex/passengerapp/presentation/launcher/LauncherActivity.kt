/*
 * Entry activity that, once base creation has finished, hands control to the view model's
 * onLaunch.
 */
package com.belronex.passengerapp.presentation.launcher

import launcher.BaseActivity
import launcher.LauncherViewModel
import android.os.Bundle

class LauncherActivity : BaseActivity<LauncherViewModel>(LauncherViewModel::class.java) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.onLaunch()
    }
}
