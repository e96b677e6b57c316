package com.uu.account.beans;

/**
 * 查询绑定手机的结果：请求是否成功，及所绑定的手机
 */
public class AccountBindPhoneResult {
    private final boolean success;
    private final AccountBindPhone bindPhone;

    public AccountBindPhoneResult(boolean success, AccountBindPhone bindPhone) {
        this.success = success;
        this.bindPhone = bindPhone;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean hasBindPhone() {
        return bindPhone != null && bindPhone.getMobile() != null;
    }

    // 已绑定且已验证
    public boolean isBound() {
        return hasBindPhone() && bindPhone.isVerified();
    }

    public AccountBindPhone getBindPhone() {
        return bindPhone;
    }
}
