/*
 * Holds one process whitelist entry, a package name and an integer level, through plain getters
 * and setters.
 */
package com.ralladex.jixiaomi.bean;

/**
 * 进程白名单中的一项：包名和级别
 */
public class ProcessWhiteBean {
    private String packageName;
    private int level;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
