/*
 * Builds each API address by appending a fixed path to one shared base. Callers reach an instance
 * through the application's urls field.
 */
package com.ixvivel.trlc.common;

/**
 * 接口地址
 */
public class Urls {
    /**
     * Every endpoint is built on this base, so changing it moves all of them at once.
     */
    private static final String API = "https://api.example/v1/";

    public String getDiscoveryTabs() {
        return API + "video/tabs";
    }

    public String getIndexVideoChannelUrl() {
        return API + "video/channel";
    }

    public String getIndexVideoUrl() {
        return API + "video/list";
    }

    public String getVideoSearch() {
        return API + "video/search";
    }

    public String getVideoSearchHotWord() {
        return API + "video/hotword";
    }

    public String getVideoUpload() {
        return API + "video/upload";
    }

    public String getVideoReward() {
        return API + "video/reward";
    }
}
