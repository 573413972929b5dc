/*
 * Plain holder for one video, with field names that match the reply's keys. It has only getters
 * and setters and checks nothing.
 */
package com.ixvivel.trlc.bean.discovery;

/**
 * 视频
 */
public class Video {
    /**
     * A string, not a number, so ids are compared with equals.
     */
    private String id;
    private String title;
    private String class_id;
    private String video_url;
    private String video_cover;
    /**
     * video_cover and img_url are two separate image fields, and the class does not say which one
     * a view uses.
     */
    private String img_url;
    private String web_url;
    /**
     * The only numeric field; its unit is not fixed by this class.
     */
    private int video_duration;
    private String tag;
    private String resolution;
    /**
     * The read, share and collect counts are strings, so any arithmetic on them needs parsing
     * first. A missing key leaves them null, not zero.
     */
    private String read_num;
    private String share_num;
    private String collect_num;
    /**
     * Free text with no fixed set of values here.
     */
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getVideo_cover() {
        return video_cover;
    }

    public void setVideo_cover(String video_cover) {
        this.video_cover = video_cover;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public int getVideo_duration() {
        return video_duration;
    }

    public void setVideo_duration(int video_duration) {
        this.video_duration = video_duration;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getRead_num() {
        return read_num;
    }

    public void setRead_num(String read_num) {
        this.read_num = read_num;
    }

    public String getShare_num() {
        return share_num;
    }

    public void setShare_num(String share_num) {
        this.share_num = share_num;
    }

    public String getCollect_num() {
        return collect_num;
    }

    public void setCollect_num(String collect_num) {
        this.collect_num = collect_num;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
