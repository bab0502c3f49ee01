/*
 * Holds a presenter's view and interactor, both nullable. onAttach and setView write the same
 * field, and subclasses create their interactor in setupInteractor. getView and getInteractor
 * return null until these run.
 */
package evtador.appnew.mvp.base

abstract class BasePresenter<V, I>() {
    private var view: V? = null
    private var interactor: I? = null

    protected fun getView(): V? = view

    protected fun setView(view: V?) {
        this.view = view
    }

    protected fun getInteractor(): I? = interactor

    protected fun setInteractor(interactor: I?) {
        this.interactor = interactor
    }

    fun onAttach(v: V?) {
        this.view = v
    }

    abstract fun setupInteractor()
}
