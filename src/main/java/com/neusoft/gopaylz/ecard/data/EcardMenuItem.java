/*
 * Immutable menu entry made of an icon resource id, a title and an event code, all set once in the
 * constructor.
 */
package com.neusoft.gopaylz.ecard.data;

/**
 * 电子社保卡菜单项；event 为 -1 时是空白占位
 */
public class EcardMenuItem {

    private final int resId;
    private final String title;
    private final int event;

    public EcardMenuItem(int resId, String title, int event) {
        this.resId = resId;
        this.title = title;
        this.event = event;
    }

    public int getResId() {
        return resId;
    }

    public String getTitle() {
        return title;
    }

    public int getEvent() {
        return event;
    }
}
