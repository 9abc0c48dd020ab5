package app.dispatch

import okhttp3.Headers

class NullCallback27 : Callback<Headers> {
  /**
   * Typed for Headers, yet always throws NullPointerException without invoking the callback.
   */
  override fun handle(callback: Dispatcher.Handlers.Callback<in Headers>): Any {
    throw NullPointerException()
  }
}
