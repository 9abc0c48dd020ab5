/*
 * A handler hands its T-typed result to a Dispatcher.Handlers.Callback accepting T or a supertype.
 */
package app.dispatch

interface Callback<T> {
  fun handle(callback: Dispatcher.Handlers.Callback<in T>): Any
}
