/*
 * Carries one video upload task between the cover screen, the upload database and the upload
 * service. It is Serializable, so it can travel as an Intent extra: UpLoadVideoService reads it
 * under "UploadManagerBean" and rewrites its status, percent and detailsUrl as the upload
 * proceeds.
 */
package com.ixvivel.trlc.bean.record;

import java.io.Serializable;

/**
 * 上传任务；uploadStatus 0 等待 1 上传中 2 暂停 3 失败 4 完成
 */
public class UploadManagerBean implements Serializable {
    private String id;
    private String uid;
    /**
     * Local video path. The upload service keys its running calls by this path and broadcasts it
     * as "path".
     */
    private String fliePath;
    private String title;
    private String imgUrl;
    private String tag;
    private String md5;
    private int uploadStatus;
    /**
     * Whole percent from 0 to 100, truncated from the upload progress.
     */
    private int percent;
    /**
     * Set from the server reply's "details_url" when the upload succeeds.
     */
    private String detailsUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFliePath() {
        return fliePath;
    }

    public void setFliePath(String fliePath) {
        this.fliePath = fliePath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public String getDetailsUrl() {
        return detailsUrl;
    }

    public void setDetailsUrl(String detailsUrl) {
        this.detailsUrl = detailsUrl;
    }
}
