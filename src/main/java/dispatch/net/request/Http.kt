/*
 * Builds one OkHttp request from a path, ordered parameters and headers, runs it with a shared
 * client, and parses the JSON body with Gson into a class the caller gives. Instances come only
 * from get or post and are filled through chained setters. They are then either executed blocking
 * with execute, or wrapped by asClass into an Observable that runs on the io scheduler and
 * delivers on the main thread. GET puts parameters into the query string; POST sends them as a
 * form body.
 */
package dispatch.net.request

import app.account.ApiUrls
import com.google.gson.Gson
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * 网络请求：表单参数 + 请求头，结果用 Gson 解析成指定类型，
 * 在 io 线程执行、主线程回调。相对路径拼在 ApiUrls.BASE_URL 后面。
 */
class Http private constructor(private val method: String, private val path: String) {
    /**
     * Insertion order is kept, so fields go out in the order they were added; adding an existing
     * key overwrites its value in place.
     */
    private val params = LinkedHashMap<String, Any?>()
    private val headers = LinkedHashMap<String, String>()

    fun addParam(key: String, value: Any?): Http = apply { params[key] = value }

    fun setParams(map: Map<String, Any?>): Http = apply { params.putAll(map) }

    fun addHeader(key: String, value: String): Http = apply { headers[key] = value }

    fun buildRequest(): Request {
        // An absolute http or https path is used as-is; anything else is joined to BASE_URL by
        // plain concatenation, with no slash handling.
        val url = if (path.startsWith("http://") || path.startsWith("https://")) path else ApiUrls.BASE_URL + path
        val builder = Request.Builder()
        // header replaces any earlier value with the same name.
        headers.forEach { (k, v) -> builder.header(k, v) }
        if (method == "GET") {
            val urlBuilder = url.toHttpUrl().newBuilder()
            // Null values are sent as empty strings. toHttpUrl throws IllegalArgumentException for
            // a malformed URL.
            params.forEach { (k, v) -> urlBuilder.addQueryParameter(k, v?.toString() ?: "") }
            return builder.url(urlBuilder.build()).get().build()
        }
        val form = FormBody.Builder()
        params.forEach { (k, v) -> form.add(k, v?.toString() ?: "") }
        return builder.url(url).post(form.build()).build()
    }

    /**
     * Blocks the calling thread. A non-2xx response throws IOException with its code, and a body
     * that Gson parses to null throws as well. use closes the response in every case.
     */
    fun <T : Any> execute(cls: Class<T>): T {
        client.newCall(buildRequest()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP " + response.code)
            return Gson().fromJson(response.body!!.string(), cls) ?: throw IOException("empty body")
        }
    }

    /**
     * Nothing runs until subscription, and every subscription sends a new request. Exceptions from
     * execute reach the subscriber as onError.
     */
    fun <T : Any> asClass(cls: Class<T>): Observable<T> =
        Observable.fromCallable { execute(cls) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    companion object {
        /** 由 AppInitializer 设置 */
        @JvmStatic
        var client: OkHttpClient = OkHttpClient()

        // Both factories give a fresh builder; the constructor is private, so these are the only
        // way to get one.
        @JvmStatic
        fun post(path: String) = Http("POST", path)

        @JvmStatic
        fun get(path: String) = Http("GET", path)
    }
}
