/*
 * Plain data holder for one cleaning progress entry: a label, a package name and a boolean switch.
 */
package com.ralladex.jixiaomi.vo;

/**
 * 描述：清理进度
 */
public class CleanProgressVO {
    public String progressName;
    public String packageName;
    public boolean pSwitch;
}
