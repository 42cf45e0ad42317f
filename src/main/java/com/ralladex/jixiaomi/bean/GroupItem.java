/*
 * One row of the settings list. groupType chooses its kind and functionType the setting or action
 * it stands for. childItems starts as an empty list, never null.
 */
package com.ralladex.jixiaomi.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置列表的一组
 */
public class GroupItem {
    public String title;
    public String subtitle;
    /**
     * 0 按钮，1 开关，2 标题
     */
    public int groupType;
    public FunctionType functionType;
    public boolean itemSwitch;
    public boolean hideLine;
    public List<ChildItem> childItems = new ArrayList<ChildItem>();

    public enum FunctionType {
        SWITCH_ROOT,
        SWITCH_START_UP_CLEAN,
        SWITCH_TIP_CLEAN_FINISH,
        SWITCH_WIFI_AUTO_UPDATE,
        BUTTON_AUTO_CLEAN,
        BUTTON_RECOMMEND,
        BUTTON_ENCOURAGE,
        BUTTON_FEEDBACK,
        BUTTON_ABOUT,
        BUTTON_QQ_GROUP
    }
}
