/*
 * Shared account reply: a status code, a message and the user, each null or 0 when omitted.
 */
package com.lanlavo.autograph.loginAndVip.model;

/**
 * 登录 / 注册 / 修改密码接口返回：200 成功，1 账号已存在，-1 非会员
 */
public class ApiModel {
    private int code;
    private String msg;
    private User obj;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public User getObj() { return obj; }
}
