/*
 * Wraps one keyword string. The no-argument constructor and setter suit JSON parsing, and the
 * other constructor builds a tip straight from a string.
 */
package com.ixvivel.trlc.bean.discovery;

/**
 * 搜索提示：热词或搜索记录
 */
public class SearchTip {
    private String searchTip;

    public SearchTip() {
    }

    public SearchTip(String searchTip) {
        this.searchTip = searchTip;
    }

    public String getSearchTip() {
        return searchTip;
    }

    public void setSearchTip(String searchTip) {
        this.searchTip = searchTip;
    }
}
