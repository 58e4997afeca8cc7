/*
 * Debounces clicks with one static timestamp shared by all callers. canClick accepts a click only
 * after more than the interval has passed, 300 ms by default, and rejected clicks don't reset the
 * timestamp.
 */
package com.norviria.wlyxh100yjy.util;

/**
 * 防止连续点击,增加连续点击间隔限制
 */
public class ClickLimit {
    private static long lastClickTime = 0;

    public static boolean canClick() {
        return canClick(300);
    }

    public static long getLastClickTime() {
        return lastClickTime;
    }

    public static boolean canClick(int setTime) {
        boolean canClick = false;
        if (System.currentTimeMillis() - lastClickTime > setTime) {
            lastClickTime = System.currentTimeMillis();
            canClick = true;
        }
        return canClick;
    }
}
