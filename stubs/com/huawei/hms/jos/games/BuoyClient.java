package com.huawei.hms.jos.games;

/**
 * Stand-in for Huawei HMS's buoy, the float window over the game; it keeps whether it is shown.
 */
public class BuoyClient {

    private static volatile boolean shown = false;

    public static boolean isFloatWindowShown() {
        return shown;
    }

    /**
     * Only sets a flag here; no window is drawn, unlike HMS.
     */
    public void showFloatWindow() {
        shown = true;
    }

    public void hideFloatWindow() {
        shown = false;
    }
}
