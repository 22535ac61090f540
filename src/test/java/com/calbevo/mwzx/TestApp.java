/*
 * start readies a fresh app for each test and must come first: it drops the SDK singletons, sets
 * channel_name, clears the game's message log, sets up the activity and resets the shared bridge.
 * The other helpers read what start reset: sent scans the game's messages, answerScreen completes
 * a started screen, and awaitPost and await poll for what the app's own threads post.
 */
package com.calbevo.mwzx;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.melrodor.sdk.ICC_SDK;
import com.melrodor.sdk.listener.ICC_SDKChannel;
import com.melrodor.sdk.utils.ICC_HTTPParamsUtils;
import com.unity3d.player.UnityPlayer;

import bridge.BridgeServer;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app for a test as Android does, and reads what the game and the bridge stand-in got.
 */
public final class TestApp {

    private static BridgeServer bridge;

    /**
     * Starts UnityPlayerActivity with the given channel_name. The SDK's singletons
     * outlive a test under Robolectric, so those bound to an earlier test's activity are cleared.
     */
    public static ActivityController<UnityPlayerActivity> start(String channel) throws Exception {
        // These are cleared before the activity is built, so the new activity's start creates
        // fresh singletons.
        clear(ICC_SDK.class, "_instance");
        clear(ICC_SDKChannel.class, "instance");
        // This is set before setup, so the activity's start-up sees this test's channel.
        metaData().putString("channel_name", channel);
        UnityPlayer.messages.clear();
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Only the first start binds the port; a second server at the same address could not bind,
        // so later tests share this one.
        if (bridge == null) {
            bridge = BridgeServer.start(ICC_HTTPParamsUtils.getInterfaceUrl());
        }
        // A test may set 1 to have posts refused; each test starts with the bridge accepting posts
        // and with an empty record.
        bridge.answerCode = 0;
        bridge.posts.clear();
        return controller;
    }

    /** The app's meta-data, as the package manager hands it out. */
    public static Bundle metaData() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.calbevo.mwzx").applicationInfo.metaData;
    }

    private static void clear(Class<?> owner, String field) throws Exception {
        Field singleton = owner.getDeclaredField(field);
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    public static BridgeServer bridge() {
        return bridge;
    }

    /** The text of the last message sent to the game's method, or null. */
    public static String sent(String method) {
        String text = null;
        for (String[] message : UnityPlayer.messages) {
            // Each message holds the object, the method and the text; the loop runs to the end, so
            // the newest match wins.
            if (message[0].equals("Game") && message[1].equals(method)) {
                text = message[2];
            }
        }
        return text;
    }

    /** Answers the screen that the app started last with what screen makes of its request. */
    public static void answerScreen(Activity activity, int resultCode, UnaryOperator<Intent> screen) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no screen was started", started);
        // The screen function gets the request, so an answer can copy what the request carried, as
        // paymentScreenResult does.
        shadowOf(activity).receiveResult(started.intent, resultCode, screen.apply(started.intent));
        // Idling runs the callbacks the result posted, so sent can be read as soon as this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the bridge stand-in to receive a post that matches. */
    public static Map<String, String> awaitPost(Predicate<Map<String, String>> matches) throws Exception {
        await(() -> bridge.posts.stream().anyMatch(matches));
        // The list is read again after the wait; with several matches, the earliest recorded post
        // is returned.
        return bridge.posts.stream().filter(matches).findFirst().get();
    }

    /** Waits up to 30 seconds for the condition, which runs beside the app's own threads. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            // A condition that throws a RuntimeException, such as a list changed while it was
            // read, is tried again rather than failing the test.
            try {
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException concurrentChange) {
                // read again
            }
        }
        fail("timed out");
    }
}
