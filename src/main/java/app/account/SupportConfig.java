/*
 * Holds support contact data and server-supplied error texts in static fields that one
 * asynchronous request fills. Until loadSupportQq succeeds, supportQq keeps its default, loaded
 * stays false and getErrorMessage falls back to a generic text containing the code.
 */
package app.account;

import java.util.Map;

import dispatch.net.request.Http;

/**
 * 客服 QQ 与错误提示文案，从服务端加载
 */
public class SupportConfig {
    public static boolean loaded = false;
    public static String supportQq = "";
    /** 统计 key，默认空占位，广告配置返回 umengId 后替换 */
    public static String configId = "";
    private static Map<String, String> errorMessages;

    public static void loadSupportQq() {
        Http.post("api/querySupportConfig").addParam("appid", "YOUR_APP_ID").asClass(SupportResp.class)
                .subscribe(resp -> {
                    // A failed request or a non-200 reply leaves every field untouched, so an
                    // earlier successful load stays in effect.
                    if (resp.code == 200 && resp.obj != null) {
                        supportQq = resp.obj.qq;
                        errorMessages = resp.obj.errors;
                        loaded = true;
                    }
                }, e -> e.printStackTrace());
    }

    public static String getErrorMessage(int code) {
        // The map is keyed by the code as a string; e.g. code 404 looks up "404", and a missing
        // key gives "错误码：404".
        String msg = errorMessages == null ? null : errorMessages.get(String.valueOf(code));
        return msg == null ? "错误码：" + code : msg;
    }

    static class SupportResp {
        int code;
        Support obj;
    }

    static class Support {
        String qq;
        Map<String, String> errors;
    }
}
