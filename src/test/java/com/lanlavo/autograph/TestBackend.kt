/*
 * Points the app's HTTP client at the local BackendServer. start opens the server on the port of
 * ApiUrls.BASE_URL and adds reroute to Http.client. From then on, every request whose host or port
 * differs from the main host's is sent to the main host's scheme, host and port instead.
 */
package com.lanlavo.autograph

import app.account.ApiUrls
import backend.BackendServer
import dispatch.net.request.Http
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor

/** 测试用后端：在 main_host 的端口启动 BackendServer，第三方绝对地址也转到它（保留路径和参数） */
object TestBackend {
    private val mainHost = ApiUrls.BASE_URL.toHttpUrl()

    private val reroute = Interceptor { chain ->
        val url = chain.request().url
        if (url.host == mainHost.host && url.port == mainHost.port) chain.proceed(chain.request())
        else chain.proceed(chain.request().newBuilder()
            .url(url.newBuilder().scheme(mainHost.scheme).host(mainHost.host).port(mainHost.port).build()).build())
    }

    /** 每个测试调用：App 每次启动都会重建 Http.client，所以拦截器按需重新装上 */
    fun start() {
        BackendServer.start(mainHost.port)
        // The membership check stops repeated calls from stacking copies of reroute on the same
        // client.
        if (reroute !in Http.client.interceptors) Http.client = Http.client.newBuilder().addInterceptor(reroute).build()
    }
}
