/*
 * Logged-in user record whose private fields are set by deserialisation. Only password and isVip
 * can be changed through setters, and vipTimes is a public field.
 */
package com.lanlavo.autograph.loginAndVip.model;

/**
 * 登录用户（Gson 序列化后存入 SharedPreferences）
 */
public class User {
    private String id;
    private String username;
    private String password;
    private String nickName;
    private String loginType;
    /**
     * Integer member flag; the password login screen treats 0 as not a member.
     */
    private int isVip;
    private String vipType;
    private String vipDay;
    private String orderNo;
    public String vipTimes;

    public String getId() { return id; }
    public String getUsername() { return username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getNickName() { return nickName; }
    public String getLoginType() { return loginType; }
    public int getIsVip() { return isVip; }
    public void setIsVip(int isVip) { this.isVip = isVip; }
    public String getVipType() { return vipType; }
    public String getVipDay() { return vipDay; }
    public String getOrderNo() { return orderNo; }
}
