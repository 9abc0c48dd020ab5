/*
 * Installs one shared OkHttp client for Http with a 15 s connect timeout and 20 s read and write
 * timeouts, so requests sent after this call use them.
 */
package base.support.lib.util;

import com.lanlavo.autograph.App;

import java.util.concurrent.TimeUnit;

import dispatch.net.request.Http;
import okhttp3.OkHttpClient;

/**
 * App 启动时最先执行的初始化：网络请求客户端
 */
public class AppInitializer {
    public static void init(App app) {
        Http.setClient(new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build());
    }
}
