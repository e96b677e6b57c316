/*
 * Serializable bean for one real-time traffic search result. Title, address, phone and content can
 * only be set, and remark is the single field with both a setter and a getter.
 */
package com.uu.search.poi.bean;

import java.io.Serializable;

/**
 * 实时路况查找数据类
 */
public class RealTimeEntity implements Serializable{

    //实时路况返回结果的标题
    @SuppressWarnings("unused")
    private String title;
    //实时路况返回结果的地址
    @SuppressWarnings("unused")
    private String address;
    @SuppressWarnings("unused")
    private String phone;
    @SuppressWarnings("unused")
    private String content;
    private String  remark;
    /**
     * The no-argument constructor leaves all five fields null until a setter assigns them.
     */
    public RealTimeEntity(){
        super();
    }
    public final void setTitle(String title) {
        this.title = title;
        return;
    }
    public final void setAddress(String address) {
        this.address = address;
        return;
    }
    public final void setPhone(String phone) {
        this.phone = phone;
        return;
    }
    public final void setContent(String content) {
        this.content = content;
        return;
    }
    public final String getRemark() {
        return remark;
    }
    public final void setRemark(String remark) {
        this.remark = remark;
    }
}
