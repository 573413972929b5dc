/*
 * Plain holder for the logged-in user. TRLCApplication parses it with fastjson from the saved
 * userinfo string when the saved login flag is set.
 */
package com.ixvivel.trlc.bean;

/**
 * 登录用户
 */
public class UserInfo {
    private String uid;
    private String nickname;
    private String mobile;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
