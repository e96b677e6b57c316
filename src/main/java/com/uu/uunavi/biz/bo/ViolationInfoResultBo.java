package com.uu.uunavi.biz.bo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一辆车在一个城市的违章查询结果
 */
public class ViolationInfoResultBo implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int STATE_QUERYING = 0;
    public static final int STATE_DONE = 1;
    public static final int STATE_FAILED = 2;

    private String cityCode;
    private String cityName;
    private int state = STATE_QUERYING;
    private ArrayList<ViolationDataBo> violations = new ArrayList<ViolationDataBo>();

    public ViolationInfoResultBo() {
    }

    public ViolationInfoResultBo(String cityCode, String cityName) {
        this.cityCode = cityCode;
        this.cityName = cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public ArrayList<ViolationDataBo> getViolations() {
        return violations;
    }

    public void setViolations(ArrayList<ViolationDataBo> violations) {
        this.violations = violations;
    }

    // The score and the money of the violations, those not known (-1) left out.
    public int getTotalScore() {
        int total = 0;
        for (ViolationDataBo violation : violations) {
            total += Math.max(0, violation.getScore());
        }
        return total;
    }

    public int getTotalMoney() {
        int total = 0;
        for (ViolationDataBo violation : violations) {
            total += Math.max(0, violation.getMoney());
        }
        return total;
    }
}
