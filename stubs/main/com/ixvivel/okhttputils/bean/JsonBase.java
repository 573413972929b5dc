package com.ixvivel.okhttputils.bean;

/**
 * Stand-in for the maker's okhttputils library (not served by any registry): the envelope every
 * server reply comes in. fastjson hands "data" over as the JSON text of whatever it holds.
 */
public class JsonBase {
    private int code;
    private String msg;
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
