/*
 * Supplies the rating screens. BaseFragment and BaseDialogFragment get their view model from the
 * app's factory in onCreate. Once the view or dialog is built, they show a ScreenModel's title and
 * wire its onAction to a touch or to the rate button. HistoryRatingViewModel's action navigates to
 * the store rating screen, whose model opens the store listing. HistoryRatingFragmentArgs reads
 * the fragment's required argument from a bundle. The view model must exist from onCreate on,
 * before any view or dialog reads it.
 */
package rating

import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavArgs
import com.apcurium.MK.CasinoTaxi.R
import core.AppViewModelFactory
import core.PlayStoreRatingScreen
import core.navigateTo

/** A view model whose screen shows its title and runs its action when touched. */
interface ScreenModel {
    val title: String
    fun onAction(activity: FragmentActivity)
}

/** Creates the view model of the given class through the app's view-model factory. */
abstract class BaseFragment<T : ViewModel>(private val viewModelClass: Class<T>) : Fragment() {
    /**
     * Set in onCreate; because it is lateinit, reading it earlier throws.
     */
    lateinit var viewModel: T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so a recreated view gets the same model back.
        viewModel = ViewModelProvider(this, AppViewModelFactory(requireActivity()))[viewModelClass]
    }

    /**
     * Every screen on this base is a single TextView showing the model's title.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        TextView(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A view model that is not a ScreenModel leaves the view blank and without a click action.
        val model = viewModel as? ScreenModel ?: return
        (view as? TextView)?.text = model.title
        view.setOnClickListener { model.onAction(requireActivity()) }
    }
}

abstract class BaseDialogFragment<T : ViewModel>(private val viewModelClass: Class<T>) : DialogFragment() {
    lateinit var viewModel: T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, AppViewModelFactory(requireActivity()))[viewModelClass]
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Here the cast is unchecked by as?, so a model that is not a ScreenModel throws when the
        // dialog is built.
        val model = viewModel as ScreenModel
        return AlertDialog.Builder(requireContext()).setMessage(model.title)
            .setPositiveButton(R.string.rate) { _, _ -> model.onAction(requireActivity()) }.create()
    }
}

class HistoryRatingViewModel(application: Application) : AndroidViewModel(application), ScreenModel {
    var historyId: String? = null
    /**
     * Read on each access, so it shows historyId as it is when the screen asks.
     */
    override val title get() = getApplication<Application>().getString(R.string.rating_title, historyId)
    override fun onAction(activity: FragmentActivity) = navigateTo(activity, PlayStoreRatingScreen)
}

/** Opens the app's store listing in the store app. */
class PlayStoreRatingViewModel(application: Application) : AndroidViewModel(application), ScreenModel {
    /**
     * Read once, when the model is created.
     */
    override val title: String = application.getString(R.string.play_store_rating)
    /**
     * The market: link names this app's own package, so the store app opens this app's listing.
     */
    override fun onAction(activity: FragmentActivity) =
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}")))
}

/** Safe-Args' class for HistoryRatingFragment's argument historyId. */
data class HistoryRatingFragmentArgs(val historyId: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): HistoryRatingFragmentArgs {
            // Throws IllegalArgumentException when the key is absent; the next check throws when
            // the key maps to null.
            require(bundle.containsKey("historyId")) { "Required argument \"historyId\" is missing and does not have an android:defaultValue" }
            return HistoryRatingFragmentArgs(
                requireNotNull(bundle.getString("historyId")) { "Argument \"historyId\" is marked as non-null but was passed a null value." }
            )
        }
    }
}
