package app.base.common.config;

/**
 * 全局配置
 */
public class AppConfig {
    /** 非会员模式：未登录或不是会员 */
    public static boolean nonVipMode = true;
}
