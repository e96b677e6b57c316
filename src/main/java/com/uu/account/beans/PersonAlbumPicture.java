package com.uu.account.beans;

/**
 * 相册中的一张照片，由 JsonSerializer 按字段名 (id, source_url) 填入
 */
public class PersonAlbumPicture {
    private long id;
    private String sourceUrl;

    public long getId() {
        return id;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }
}
