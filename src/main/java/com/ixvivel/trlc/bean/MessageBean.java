/*
 * Plain holder for one pushed message, with getters and setters only. MessageAdapter reads title,
 * content and serverid.
 */
package com.ixvivel.trlc.bean;

/**
 * 推送消息；serverid 为收到时的毫秒时间
 */
public class MessageBean {
    private String title;
    private String content;
    private String type;
    private String link;
    /**
     * Kept as a String although it holds a number, so readers convert it with Long.parseLong.
     */
    private String serverid;
    private String uid;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
