/*
 * Keeps ad settings in mutable static fields that stay at their defaults until something assigns
 * them. isAdDisabled and getAdMode simply read adClosed and adMode.
 */
package base.support.lib.ad;

/**
 * 广告配置：启动页按服务端返回的配置设置
 */
public class AdConfig {
    /** 启动时请求广告配置 */
    public static boolean needAdConfig = true;
    public static boolean adClosed = false;
    public static String adMode = "";
    public static boolean skipSplashAd = false;
    /**
     * The id fields have no initial value and read as null until their setters run.
     */
    public static String adAppId;
    public static String splashCodeId;
    public static String videoCodeId;
    public static String dialogCodeId;
    public static String bannerCodeId;

    public static String getAdMode() { return adMode; }

    public static void setAdAppId(String id) { adAppId = id; }

    public static void setSplashCodeId(String id) { splashCodeId = id; }

    public static void setVideoCodeId(String id) { videoCodeId = id; }

    public static void setDialogCodeId(String id) { dialogCodeId = id; }

    public static void setBannerCodeId(String id) { bannerCodeId = id; }

    /** 广告已关闭 */
    public static boolean isAdDisabled() { return adClosed; }
}
