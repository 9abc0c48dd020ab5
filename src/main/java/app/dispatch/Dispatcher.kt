/*
 * Nests an empty generic Callback marker interface inside Handlers.
 */
package app.dispatch

/**
 * Dispatcher handler types; only the callback type is referenced (Callback.handle's parameter).
 */
class Dispatcher {
    class Handlers {
        interface Callback<T>
    }
}
