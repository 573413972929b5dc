/*
 * Plain holder for a version check reply. The getter and setter names keep the reply's snake_case
 * keys, such as download_url and apk_name. It is Serializable, so it can be put into an Intent or
 * a Bundle.
 */
package com.ixvivel.trlc.bean;

import java.io.Serializable;

/**
 * 检查新版本的结果
 */
public class VersionBean implements Serializable {
    /**
     * Kept as text, so comparing two versions needs parsing first.
     */
    private String version;
    private String msg;
    private int constraint;
    private String download_url;
    private String apk_name;
    private int size;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getConstraint() {
        return constraint;
    }

    public void setConstraint(int constraint) {
        this.constraint = constraint;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getApk_name() {
        return apk_name;
    }

    public void setApk_name(String apk_name) {
        this.apk_name = apk_name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
