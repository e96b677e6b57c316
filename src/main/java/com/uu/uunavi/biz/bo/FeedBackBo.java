package com.uu.uunavi.biz.bo;

/**
 * 意见反馈的一条记录：用户发出的文字、语音、位置、图片（可带文字或语音备注），或客服的回复
 */
public class FeedBackBo {

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_VOICE = 2;
    public static final int TYPE_LOCATION = 3;
    public static final int TYPE_PICTURE = 4;
    public static final int TYPE_PICTURE_TEXT = 5;
    public static final int TYPE_PICTURE_VOICE = 6;

    public static final int STATE_SENDING = 0;
    public static final int STATE_SENT = 1;
    public static final int STATE_FAILED = 2;

    // 本机记录号
    private long id;
    // 服务器上的编号，未发出时为 0
    private long serverId;
    private int type;
    // 用户发出的为 true，客服回复为 false
    private boolean mine;
    // 文字内容或图片的文字备注
    private String content;
    private String voicePath;
    private String voiceUrl;
    // 语音时长（秒）
    private int voiceDuration;
    private String picturePath;
    private String pictureUrl;
    // 位置，GeoPoint 的经纬度单位
    private int longitude;
    private int latitude;
    private String address;
    private String locationName;
    // 毫秒
    private long time;
    private int state = STATE_SENT;
    // 语音正在播放（只在界面上用，不存）
    private boolean playing;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public int getVoiceDuration() {
        return voiceDuration;
    }

    public void setVoiceDuration(int voiceDuration) {
        this.voiceDuration = voiceDuration;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public int getLongitude() {
        return longitude;
    }

    public void setLongitude(int longitude) {
        this.longitude = longitude;
    }

    public int getLatitude() {
        return latitude;
    }

    public void setLatitude(int latitude) {
        this.latitude = latitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    // 图片类（4、5、6）
    public boolean hasPicture() {
        return type == TYPE_PICTURE || type == TYPE_PICTURE_TEXT || type == TYPE_PICTURE_VOICE;
    }

    // 带语音的（语音、图片加语音）
    public boolean hasVoice() {
        return type == TYPE_VOICE || type == TYPE_PICTURE_VOICE;
    }
}
