package com.uu.account.beans;

/**
 * 用户资料。emotionStatus 为 -1 表示未设置
 */
public class AccountDetailInfo {
    private String uucode;
    private String nickname;
    private String sex;
    private String birthday;
    private String signature;
    private String gravatar;
    private String residence;
    private long fansCount;
    private boolean superuser;
    private boolean staff;
    private String background;
    private String hobbies;
    private int emotionStatus = -1;
    private String outWays;
    private String livingSkills;
    private String sports;
    private String pets;
    private String driverLicense;

    public void setUucode(String uucode) {
        this.uucode = uucode;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getGravatar() {
        return gravatar;
    }

    public void setGravatar(String gravatar) {
        this.gravatar = gravatar;
    }

    public String getResidence() {
        return residence;
    }

    public void setResidence(String residence) {
        this.residence = residence;
    }

    public void setFansCount(long fansCount) {
        this.fansCount = fansCount;
    }

    public void setSuperuser(boolean superuser) {
        this.superuser = superuser;
    }

    public void setStaff(boolean staff) {
        this.staff = staff;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getHobbies() {
        return hobbies;
    }

    public void setHobbies(String hobbies) {
        this.hobbies = hobbies;
    }

    public int getEmotionStatus() {
        return emotionStatus;
    }

    public void setEmotionStatus(int emotionStatus) {
        this.emotionStatus = emotionStatus;
    }

    public String getOutWays() {
        return outWays;
    }

    public void setOutWays(String outWays) {
        this.outWays = outWays;
    }

    public String getLivingSkills() {
        return livingSkills;
    }

    public void setLivingSkills(String livingSkills) {
        this.livingSkills = livingSkills;
    }

    public String getSports() {
        return sports;
    }

    public void setSports(String sports) {
        this.sports = sports;
    }

    public String getPets() {
        return pets;
    }

    public void setPets(String pets) {
        this.pets = pets;
    }

    public String getDriverLicense() {
        return driverLicense;
    }

    public void setDriverLicense(String driverLicense) {
        this.driverLicense = driverLicense;
    }
}
