/*
 * Runs UnityPlayerActivity under Robolectric; each test brings it up through TestApp.start with
 * the HUAWEI_V3 channel. The tests check what the activity hands back to the game and to
 * UnityPlayer. Messages to the game are read back with TestApp.sent, and the player's calls are
 * read from mUnityPlayer.calls, so the tests assert on those rather than on the screen.
 */
package com.calbevo.mwzx;

import static com.calbevo.mwzx.TestApp.sent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.huawei.hms.jos.games.BuoyClient;
import com.melrodor.sdk.utils.ICC_HTTPParamsUtils;
import com.unity3d.player.UnityPlayer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What UnityPlayerActivity does on its own: its start, the values it returns to the game, memory
 * warnings, and the lifecycle and input that it hands on.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest {

    @Test
    public void startShowsUnityAndSetsTheBridgeUrl() throws Exception {
        // get gives the activity that TestApp.start has already brought up.
        UnityPlayerActivity activity = TestApp.start("HUAWEI_V3").get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The Unity view must be the content's first child. The URL must be the one from the app's
        // ICC_SDK.conf, read while the activity started.
        assertSame(activity.mUnityPlayer, content.getChildAt(0));
        assertEquals("http://localhost:18765/bridge?app=mwzx&ch=0042", ICC_HTTPParamsUtils.getInterfaceUrl());
    }

    @Test
    public void channelCodeIsTheChannelNameElseTheConfsCode() throws Exception {
        UnityPlayerActivity activity = TestApp.start("HUAWEI_V3").get();
        // The manifest's channel_name wins while it is present.
        assertEquals("HUAWEI_V3", activity.SDK_GetChannelCode());
        // Removing the key from the live meta-data bundle makes the next call fall back to the
        // conf, whose code the test expects as 42.
        TestApp.metaData().remove("channel_name");
        assertEquals("42", activity.SDK_GetChannelCode());

        // Built but never created, with channel_name still removed, so only the replacement assets
        // decide the code. A conf whose URL has ch=beta gives an empty code.
        ConfActivity other = Robolectric.buildActivity(ConfActivity.class).get();
        other.assets = assetsWithConf("{\"remoteUrl\":[\"http://localhost:18765/bridge?app=mwzx&ch=beta\"]}");
        assertEquals("", other.SDK_GetChannelCode());
    }

    /** The activity with a config of a test's own. */
    public static class ConfActivity extends UnityPlayerActivity {
        /**
         * Set by the test before use; getAssets then serves this conf instead of the app's.
         */
        private AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    private static AssetManager assetsWithConf(String conf) throws Exception {
        // An APK keeps its assets under assets/. A zip with that entry, loaded as APK assets, lets
        // open("ICC_SDK.conf") find the test's text.
        Path apk = Files.createTempFile("conf", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/ICC_SDK.conf"));
            zip.write(conf.getBytes("UTF-8"));
        }
        return new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(apk.toString())).build();
    }

    @Test
    public void networkStatusTellsTheConnectionType() throws Exception {
        UnityPlayerActivity activity = TestApp.start("HUAWEI_V3").get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_ETHERNET};
        // WIFI, MOBILE and ETHERNET must map to 1, 2 and 3 in that order, which i + 1 checks.
        for (int i = 0; i < types.length; i++) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    types[i], 0, true, NetworkInfo.State.CONNECTED));
            assertEquals(i + 1, activity.GetNetworkStatus());
        }
        // A network that is not connected and no active network at all both give 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(0, activity.GetNetworkStatus());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, activity.GetNetworkStatus());
    }

    @Test
    public void resourceLoadReadsAnAssetAndMissesWithNull() throws Exception {
        UnityPlayerActivity activity = TestApp.start("HUAWEI_V3").get();

        // The path is given as the APK's file, then !/, then the asset's path. The bytes must
        // match the conf in the source tree, and a missing asset gives null rather than an
        // exception.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/ICC_SDK.conf")),
                activity.ResourceLoad("/data/app/base.apk!/assets/ICC_SDK.conf"));
        assertNull(activity.ResourceLoad("/data/app/base.apk!/assets/missing.bin"));
    }

    @Test
    public void lowMemoryWarnsTheGameOnlyWhenCritical() throws Exception {
        UnityPlayerActivity activity = TestApp.start("HUAWEI_V3").get();

        // RUNNING_LOW sends nothing. RUNNING_CRITICAL and onLowMemory each send lowMem with an
        // empty message.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertNull(sent("lowMem"));
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        assertEquals("", sent("lowMem"));
        // Cleared so the next check sees only what onLowMemory sends.
        UnityPlayer.messages.clear();
        activity.onLowMemory();
        assertEquals("", sent("lowMem"));
    }

    @Test
    public void lifecycleAndInputReachUnityAndTheFloatWindow() throws Exception {
        ActivityController<UnityPlayerActivity> controller = TestApp.start("HUAWEI_V3");
        UnityPlayerActivity activity = controller.get();
        // The HMS float window follows the activity: it is shown once the activity resumes and
        // hidden on pause.
        assertTrue(BuoyClient.isFloatWindowShown());

        controller.pause();
        assertFalse(BuoyClient.isFloatWindowShown());
        controller.resume();
        assertTrue(BuoyClient.isFloatWindowShown());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A characters event must reach Unity as an injected event, just like the back key.
        activity.dispatchKeyEvent(new KeyEvent(0, "text", 0, 0));
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.onWindowFocusChanged(false);
        activity.onConfigurationChanged(new Configuration());
        controller.pause().stop().destroy();

        // The list is taken from the first start on, so calls made while the player was set up do
        // not count. Both key events, the touch, the focus change and the configuration change
        // must each reach UnityPlayer once, in order, between the lifecycle calls.
        assertEquals(Arrays.asList("start", "resume", "pause", "resume", "injectEvent KeyEvent", "injectEvent KeyEvent",
                "injectEvent MotionEvent", "windowFocusChanged false", "configurationChanged", "pause", "stop", "destroy"),
                activity.mUnityPlayer.calls.subList(activity.mUnityPlayer.calls.indexOf("start"), activity.mUnityPlayer.calls.size()));
    }
}
