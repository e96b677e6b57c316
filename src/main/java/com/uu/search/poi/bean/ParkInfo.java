package com.uu.search.poi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 停车场信息：价格、收费说明、图片、会员卡与空位状态
 */
public class ParkInfo implements Serializable {
    private String price;
    private String priceInfo;
    private String feeInfo;
    private String priceDescribe;
    private String imageUrl;
    private List<String> priceDetails;
    private LeaguerEntity leaguer;
    private ParkingState parkingState;

    public String getPrice() {
        return price;
    }

    public String getPriceInfo() {
        return priceInfo;
    }

    public String getFeeInfo() {
        return feeInfo;
    }

    public String getPriceDescribe() {
        return priceDescribe;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<String> getPriceDetails() {
        return priceDetails;
    }

    public LeaguerEntity getLeaguer() {
        return leaguer;
    }

    public ParkingState getParkingState() {
        return parkingState;
    }

    public static class ParkingState implements Serializable {
        private String spaceStatus;

        // 空位状态
        public String getSpaceStatus() {
            return spaceStatus;
        }
    }
}
