package com.uu.account.beans;

/**
 * 短信验证码登录请求：手机号、短信批次号和验证码
 */
public class AccountVerifyCodeLoginReq extends AccountClientReq {
    private String mobile;
    private String serie;
    private String captcha;

    public AccountVerifyCodeLoginReq() {
        super("captcha");
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }
}
