package com.uu.uunavi.biz.bo;

import java.io.Serializable;

/**
 * 一条违章记录：时间、地点、行为，罚款（元）与扣分，不详时为 -1
 */
public class ViolationDataBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String time;
    private String address;
    private String content;
    private int money;
    private int score;

    public ViolationDataBo(String time, String address, String content, int money, int score) {
        this.time = time;
        this.address = address;
        this.content = content;
        this.money = money;
        this.score = score;
    }

    public String getTime() {
        return time;
    }

    public String getAddress() {
        return address;
    }

    public String getContent() {
        return content;
    }

    public int getMoney() {
        return money;
    }

    public int getScore() {
        return score;
    }
}
