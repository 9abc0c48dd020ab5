/*
 * Declares a builder that sets connect and read timeouts, then produces an OkHttp Call.
 */
package app.dispatch

import okhttp3.Call

interface CallBuilder {
  fun withTimeouts(connectTimeout: Long, readTimeout: Long, enabled: Boolean): CallBuilder
  fun build(): Call
}
