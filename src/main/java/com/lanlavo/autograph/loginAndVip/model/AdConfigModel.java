/*
 * Read-only ad configuration reply, whose code is also read for another request. Every field has
 * only a getter, so values come from deserialisation alone: ints default to 0 and strings to null
 * when missing.
 */
package com.lanlavo.autograph.loginAndVip.model;

/**
 * 广告配置（api/queryAdIdByPackage），注销账号接口也用它取 code
 */
public class AdConfigModel {
    /**
     * code is the reply status; the remaining fields describe ad settings.
     */
    private int code;
    private int status;
    private String adAppId;
    private String splashCodeId;
    private String videoCodeId;
    private String dialogCodeId;
    private String bannerCodeId;
    /**
     * Per-channel string values, one field per name, kept as text and not read here.
     */
    private String huawei;
    private String tencent;
    private String xiaomi;
    private String oppo;
    private String vivo;
    private String baidu;
    private String honor;
    private String three;
    /**
     * Integer switches; a reply that omits them yields 0.
     */
    private int closeAd;
    private String vacationNormal;
    private String adGeneralMode;
    private int isShowSplashAd;
    private String umengId;

    public int getCode() { return code; }
    public int getStatus() { return status; }
    public String getAdAppId() { return adAppId; }
    public String getSplashCodeId() { return splashCodeId; }
    public String getVideoCodeId() { return videoCodeId; }
    public String getDialogCodeId() { return dialogCodeId; }
    public String getBannerCodeId() { return bannerCodeId; }
    public String getHuawei() { return huawei; }
    public String getTencent() { return tencent; }
    public String getXiaomi() { return xiaomi; }
    public String getOppo() { return oppo; }
    public String getVivo() { return vivo; }
    public String getBaidu() { return baidu; }
    public String getHonor() { return honor; }
    public String getThree() { return three; }
    public int getCloseAd() { return closeAd; }
    public String getVacationNormal() { return vacationNormal; }
    public String getAdGeneralMode() { return adGeneralMode; }
    public int getIsShowSplashAd() { return isShowSplashAd; }
    public String getUmengId() { return umengId; }
}
