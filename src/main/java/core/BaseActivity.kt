/*
 * Fills viewModel in onCreate from a provider backed by AppViewModelFactory; subclasses must call
 * super.onCreate before touching viewModel, or the lateinit read throws.
 */
package core

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Creates the view model of the given class through the app's view-model factory. */
abstract class BaseActivity<T : ViewModel>(private val viewModelClass: Class<T>) : AppCompatActivity() {
    val viewModels by lazy { ViewModelProvider(this, AppViewModelFactory(this)) }
    lateinit var viewModel: T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = viewModels[viewModelClass]
    }
}
