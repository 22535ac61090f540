package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Unity engine's player view. It runs no game: it keeps the lifecycle and input
 * calls it gets, and prints and keeps each message sent to the game.
 */
public class UnityPlayer extends View {

    /** Each message sent to the game: object, method, text. */
    public static final List<String[]> messages = new CopyOnWriteArrayList<String[]>();

    /** The lifecycle and input calls this player got, by name. */
    public final List<String> calls = new ArrayList<String>();

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
    }

    /**
     * Prints and records the message only; Unity would deliver it to the named game object.
     */
    public static void UnitySendMessage(String gameObject, String method, String text) {
        System.out.println(String.format("UnitySendMessage %s.%s(%s)", gameObject, method, text));
        messages.add(new String[]{gameObject, method, text});
    }

    /**
     * These lifecycle and input methods only log their name in calls instead of driving the
     * engine.
     */
    public void destroy() {
        calls.add("destroy");
    }

    public void pause() {
        calls.add("pause");
    }

    public void resume() {
        calls.add("resume");
    }

    public void start() {
        calls.add("start");
    }

    public void stop() {
        calls.add("stop");
    }

    public void lowMemory() {
        calls.add("lowMemory");
    }

    public void configurationChanged(Configuration newConfig) {
        calls.add("configurationChanged");
    }

    public void windowFocusChanged(boolean hasFocus) {
        calls.add("windowFocusChanged " + hasFocus);
    }

    public boolean injectEvent(InputEvent event) {
        calls.add("injectEvent " + event.getClass().getSimpleName());
        return true;
    }
}
