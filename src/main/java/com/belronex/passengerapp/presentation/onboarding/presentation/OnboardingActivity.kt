/*
 * Shows the onboarding screen. It inflates the onboarding layout with data binding and binds the
 * activity's view model. The activity is set as the lifecycle owner so that LiveData-backed
 * bindings update. The view model is started once the content is set.
 */
package com.belronex.passengerapp.presentation.onboarding.presentation

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.apcurium.MK.CasinoTaxi.R
import databinding.ActivityOnboardingBinding
import onboarding.OnboardingBaseActivity
import onboarding.OnboardingViewModel

class OnboardingActivity : OnboardingBaseActivity<OnboardingViewModel>(OnboardingViewModel::class.java) {

    lateinit var binding: ActivityOnboardingBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.activity_onboarding, null, false)
        binding.lifecycleOwner = this
        binding.setViewModel(viewModel)
        setContentView(binding.root)

        // Starting after setContentView means the binding is already observing when the view model
        // begins emitting.
        viewModel.start()
    }
}
