package com.uu.search.poi.bean;

import java.io.Serializable;

/**
 * 停车场可办的会员卡：月卡、季卡、半年卡、年卡
 */
public class LeaguerEntity implements Serializable {
    private boolean month;
    private boolean season;
    private boolean halfYear;
    private boolean year;

    public boolean hasMonth() {
        return month;
    }

    public boolean hasSeason() {
        return season;
    }

    public boolean hasHalfYear() {
        return halfYear;
    }

    public boolean hasYear() {
        return year;
    }
}
