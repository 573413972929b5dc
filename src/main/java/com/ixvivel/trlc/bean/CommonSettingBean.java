/*
 * Holds the navigator list that LoadingActivity and MainActivity read to pick the message tab and
 * build the bottom bar.
 */
package com.ixvivel.trlc.bean;

import java.util.List;

/**
 * 公共配置
 */
public class CommonSettingBean {
    private List<Navigator> navigator;

    public List<Navigator> getNavigator() {
        return navigator;
    }

    public void setNavigator(List<Navigator> navigator) {
        this.navigator = navigator;
    }
}
