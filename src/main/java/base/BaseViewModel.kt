/*
 * Base for the app's screen view models: it adds a navigation event stream and
 * initialize/requestDismiss duties on top of common.BaseViewModel's refresh, and its extensions
 * reach the application's resources and a message bus.
 */
package base

import android.app.Application
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import messaging.MessageBus
import util.SingleEvent

abstract class BaseViewModel(application: Application) : common.BaseViewModel(application) {
    val navigationEvent = MutableLiveData<SingleEvent<Any>>()

    abstract fun initialize()

    abstract fun requestDismiss()
}

fun BaseViewModel.getString(id: Int, vararg args: Any): String = getApplication<Application>().getString(id, *args)

fun BaseViewModel.getDrawable(id: Int): Drawable? = ContextCompat.getDrawable(getApplication(), id)

/**
 * Delivers the event synchronously on the calling thread.
 */
fun BaseViewModel.sendEvent(bus: MessageBus, event: Any) = bus.send(event)

/**
 * Sends from viewModelScope, so the send is cancelled if the view model is cleared before it runs.
 */
fun BaseViewModel.launchSendEvent(bus: MessageBus, event: Any) = viewModelScope.launch { bus.send(event) }
