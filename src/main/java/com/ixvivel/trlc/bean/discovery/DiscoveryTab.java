/*
 * A tab's name, its type and ext, with getters and setters only. Nothing here checks type against
 * the values the class comment lists.
 */
package com.ixvivel.trlc.bean.discovery;

/**
 * 视频页的标签：type 为 list、order、class 或网页
 */
public class DiscoveryTab {
    private String name;
    /**
     * Free text, not an enum, so an unknown value from the server is kept as it is.
     */
    private String type;
    private String ext;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
