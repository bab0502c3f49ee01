/*
 * Base for interactors: keeps the callback that results are sent to and creates its own ApiManager
 * for each instance.
 */
package evtador.appnew.mvp.base

import evtador.appnew.api.ApiManager

open class BaseInteractor<C>(val callback: C) {
    val apiManager = ApiManager()
}
