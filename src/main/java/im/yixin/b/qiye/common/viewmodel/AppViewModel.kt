/*
 * Base view model that receives Remote messages while alive, binding its receiver when created and
 * unbinding it when cleared.
 */
package im.yixin.b.qiye.common.viewmodel

import androidx.lifecycle.ViewModel
import im.yixin.qiye.common.content.Remote
import im.yixin.qiye.common.content.RemoteReceiver

open class AppViewModel : ViewModel() {

    private val cache: MutableMap<Any, Any> = HashMap()

    private val remoteListener = object : RemoteReceiver() {
        override fun onReceive(remote: Remote) {
            handleRemote(remote)
        }
    }

    init {
        remoteListener.bind(true)
    }

    /**
     * Does nothing here; subclasses override it to react to each Remote the receiver gets.
     */
    open fun handleRemote(remote: Remote) {

    }

    override fun onCleared() {
        remoteListener.bind(false)
        super.onCleared()
    }

}
