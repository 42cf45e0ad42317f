/*
 * A settings switch row: its title, the feature it controls and its on/off state.
 */
package com.ralladex.jixiaomi.bean;

/**
 * 设置列表组内的一项开关
 */
public class ChildItem {
    public String title;
    public FunctionType functionType;
    public boolean itemSwitch;

    public enum FunctionType {
        SWITCH_CLEAN_APK,
        SWITCH_CLEAN_IMAGE
    }
}
