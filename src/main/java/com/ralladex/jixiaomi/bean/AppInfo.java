/*
 * Holds an installed app's display label and package name through plain getters and setters.
 */
package com.ralladex.jixiaomi.bean;

/**
 * 已安装应用的名称和包名
 */
public class AppInfo {
    private String appLabel;
    private String pkgName;

    public String getAppLabel() {
        return appLabel;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
