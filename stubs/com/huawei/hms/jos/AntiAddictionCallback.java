package com.huawei.hms.jos;

/**
 * Stand-in for Huawei HMS's anti-addiction callback; the stand-in never asks the game to exit.
 */
public interface AntiAddictionCallback {
    void onExit();
}
