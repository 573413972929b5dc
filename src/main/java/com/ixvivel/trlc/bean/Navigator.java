/*
 * One bottom tab. MainActivity shows name on the tab, and an entry whose link is msg becomes the
 * message tab with the unread badge.
 */
package com.ixvivel.trlc.bean;

/**
 * 底部导航的一项：link 为 msg、discovery 或网页地址
 */
public class Navigator {
    private String name;
    private String link;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
