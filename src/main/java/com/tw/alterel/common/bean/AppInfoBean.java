/*
 * Holds one installed app for a list: package name, label, icon, two byte counts and a checked
 * flag, all filled and read through plain setters and getters.
 */
package com.tw.alterel.common.bean;

import android.graphics.drawable.Drawable;

/**
 * One installed app. size is the app's own storage and occupy its data, both in bytes; they stay
 * 0 until AppSizeUtils reports them.
 */
public class AppInfoBean {
    private String packageName;
    private String name;
    private Drawable icon;
    private long size;
    private long occupy;
    /**
     * The row's checked state; it is false on a new bean until setSelect changes it.
     */
    private boolean isSelect;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getOccupy() {
        return occupy;
    }

    public void setOccupy(long occupy) {
        this.occupy = occupy;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
