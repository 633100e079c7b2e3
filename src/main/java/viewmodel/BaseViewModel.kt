/*
 * Extends the common base view model with an error-dialog event. At construction it forwards the
 * screen's navigation params to onNavigate on the main thread. The extension functions reach the
 * application's strings, drawables and a message sender from any BaseViewModel.
 */
package viewmodel

import android.app.Application
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import messaging.MessageSender
import navigation.NavigationParams
import savedstate.SavedState
import ui.ErrorDialog
import util.Event

/** Hands the params the screen was opened with to onNavigate, once the screen is up. */
abstract class BaseViewModel(
    application: Application,
    savedState: SavedState,
    onNavigate: suspend (NavigationParams) -> Unit,
) : common.BaseViewModel(application) {
    val errorDialogLiveData = MutableLiveData<Event<ErrorDialog>?>()

    init {
        // The call is launched rather than made directly, so onNavigate runs only after the
        // constructor returns and only when params exist. The job is cancelled with the view
        // model's scope.
        savedState.navigationParams?.let { viewModelScope.launch(Dispatchers.Main) { onNavigate(it) } }
    }

    abstract fun load()

    /**
     * Posting null clears the event, so observers see no dialog.
     */
    fun clearErrors() = errorDialogLiveData.postValue(null)
}

fun BaseViewModel.getString(id: Int, vararg args: Any): String = getApplication<Application>().getString(id, *args)

fun BaseViewModel.getDrawable(id: Int): Drawable? = ContextCompat.getDrawable(getApplication(), id)

fun BaseViewModel.sendMessage(sender: MessageSender, message: Any) = sender.send(message)
