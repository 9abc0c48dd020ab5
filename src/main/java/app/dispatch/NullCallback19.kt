package app.dispatch

/**
 * Any call to handle throws NullPointerException; the callback stays uninvoked.
 */
class NullCallback19 : Callback<Any?> {
  override fun handle(callback: Dispatcher.Handlers.Callback<in Any?>): Any {
    throw NullPointerException()
  }
}
