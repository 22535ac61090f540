/*
 * Hosts the Unity player in an Android activity and wires it to the SDK helper. onCreate builds
 * the player and then the helper. Later lifecycle callbacks reach both, and input events are
 * injected into the player. The public SDK_ methods hand requests to the helper, and results come
 * back as Unity messages through MainSDKHelper's callbacks. The class also resolves a channel id
 * from manifest meta-data or the bundled ICC_SDK.conf, reports the network type and returns raw
 * asset bytes.
 */
package com.calbevo.mwzx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.melrodor.sdk.ICC_AcctData;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivity extends Activity
{
	protected UnityPlayer mUnityPlayer;
	/**
	 * Hook for subclasses to adjust the Unity command line. The base returns it unchanged.
	 */
	protected String updateUnityCommandLineArguments(String cmdLine) { return cmdLine; }
	
	public MainSDKHelper helper;
	
	@Override protected void onCreate (Bundle savedInstanceState)
	{
		// Must come before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
		getIntent().putExtra("unity", cmdLine);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		
		// The helper is created only after the player exists. Every lifecycle forward below
		// depends on both fields being set here.
		helper = new MainSDKHelper();
		helper.init(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		// Replaces the stored intent so later getIntent calls see the new one, then lets the SDK
		// inspect it.
		setIntent(intent);
		helper.onNewIntent(intent);
	}
	
	@Override protected void onDestroy ()
	{
		mUnityPlayer.destroy();
		helper.destroy();
		
		super.onDestroy();
	}
	
	@Override protected void onPause()
	{
		// Pausing runs helper, framework, then player. onResume runs the reverse order.
		helper.onPause();
		super.onPause();
		mUnityPlayer.pause();
	}
	
	@Override protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();
		helper.onResume();
	}
	
	@Override protected void onStart()
	{
		super.onStart();
		mUnityPlayer.start();
		helper.onStart();
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		helper.onRestart();
	}
	
	@Override protected void onStop()
	{
		helper.onStop();
		super.onStop();
		mUnityPlayer.stop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		helper.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override public void onLowMemory()
	{
		super.onLowMemory();
		mUnityPlayer.lowMemory();
		SendUnityMessage(PlatformResponseCode.LowMem, "");
	}
	
	@Override public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// Only the critical running level is treated like onLowMemory. Other trim levels just
		// reach the framework.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
			mUnityPlayer.lowMemory();
			SendUnityMessage(PlatformResponseCode.LowMem, "");
		}
	}
	
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}
	
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}
	
	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only ACTION_MULTIPLE key events bypass normal dispatch here. Single presses reach the
		// player through onKeyDown and onKeyUp.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}
	@Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
	
	public void SDK_Login(String msg)
	{
		// The msg argument is ignored. The outcome arrives later through MainSDKHelper's login
		// callbacks.
		helper.login();
	}
	
	public void SDK_Logout(String msg)
	{
		helper.logout();
	}
	
	public void SDK_ExitGame(String msg)
	{
		helper.exit();
	}
	
	public void SDK_Pay(String payinfo)
	{
		helper.pay(payinfo);
	}
	
	public void SDK_Init(String msg)
	{
	}
	
	public void SDK_Authentication(int openAuth)
	{	
	}
	
	public void SDK_PutAcctData(String data)
	{
		JSONObject accountData;
		try
		{
			// Expects trigger, money, createtime, accountid and playerid. Level, party, server,
			// role name and VIP are fixed literals.
			accountData = new JSONObject(data);
			int trigger = accountData.getInt("trigger");
			ICC_AcctData acctData = new ICC_AcctData()
					.setBalance(String.valueOf(accountData.getInt("money")))
					.setCreated(accountData.getString("createtime"))
					.setId(accountData.getString("accountid"))
					.setLv("1")
					.setPartyId("1")
					.setPartyName("迷雾旅人")
					.setRoleId(accountData.getString("playerid"))
					.setRoleName("迷雾旅人")
					.setServerId("1")
					.setServerName("迷雾旅人")
					.setVip("1");
			// Only triggers 1 to 6 are forwarded, with the same number. Any other value, e.g. 0 or
			// 7, sends nothing. A missing key makes getInt or getString throw, and the catch only
			// logs it.
			if (trigger == 1)
				helper.putAcctData(acctData, 1);
			else if (trigger == 2)
				helper.putAcctData(acctData, 2);
			else if (trigger == 3)
				helper.putAcctData(acctData, 3);
			else if (trigger == 4)
				helper.putAcctData(acctData, 4);
			else if (trigger == 5)
				helper.putAcctData(acctData, 5);
			else if (trigger == 6)
				helper.putAcctData(acctData, 6);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}
	
	public String SDK_GetChannelCode() {
		// Stays empty when reading or parsing fails, including a non-numeric channel number in the
		// config.
		String id = "";
		try
		{
			id = GetChannelId();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		return id;
	}
	
	// Channel comes from the "channel_name" meta-data, otherwise from the
	// second query parameter of the first remoteUrl in ICC_SDK.conf.
	public String GetChannelId() throws IOException, JSONException
	{
		// "MELRODOR" is both the default and the sentinel, so meta-data set to exactly "MELRODOR"
		// also falls through to the config.
		String channel = getStringMetaData(this, "channel_name", "MELRODOR");
		if (!channel.equals("MELRODOR"))
		{
			return channel;
		}
		// Reached only when the meta-data is missing or equals the sentinel. A missing config
		// asset throws IOException to the caller.
		String conf = ReadConf();
		JSONObject confJson = new JSONObject(conf);
		String remoteUrl = "";
		try
		{
			// remoteUrl may be an array, whose first entry is used, or a plain string, which the
			// fallback reads.
			JSONArray remoteUrls = confJson.getJSONArray("remoteUrl");
			remoteUrl = (String) remoteUrls.get(0);
		}
		catch (Exception ex)
		{
			remoteUrl = (String) confJson.get("remoteUrl");
		}
		if (remoteUrl != null)
		{
			// For "host/path?a=1&ch=0025", the query is "a=1&ch=0025" and the second pair is
			// "ch=0025". Parsing its value gives "25", dropping the leading zeros.
			String[] urlParts = remoteUrl.split("\\?");
			if (urlParts.length > 1)
			{
				String[] queryParams = urlParts[1].split("\\&");
				if (queryParams.length > 1)
				{
					String[] keyValue = queryParams[1].split("=");
					if (keyValue.length > 1)
					{
						return Integer.toString(Integer.parseInt(keyValue[1]));
					}
				}
			}
		}
		// Any URL without a second query pair that has a value yields "0".
		return Integer.toString(0);
	}
	
	private String ReadConf() throws IOException
	{
		InputStream inputStream = getAssets().open("ICC_SDK.conf");
		byte[] buffer = new byte[inputStream.available()];
		inputStream.read(buffer);
		inputStream.close();
		// The asset bytes are decoded as UTF-8 before JSON parsing.
		return new String(buffer, "utf8");
	}
	
	private void SendUnityMessage(String method, String msg)
	{
		UnityPlayer.UnitySendMessage("Game", method, msg);
	}
	
	public int GetNetworkStatus()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Codes are 0 for no connected network, 1 for Wi-Fi, 2 for mobile and 3 for any other
		// connected type.
		if (info == null || !info.isConnected())
		{
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
		{
			return 1;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE)
		{
			return 2;
		}
		else
			return 3;
	}
	
	public byte[] ResourceLoad(String resName)
	{
		try
		{
			System.out.println(resName);
			// Drops everything up to "assets/". For example,
			// "jar:file:/x.apk!/assets/data/a.bytes" becomes "jar:file:/x.apk!/|data/a.bytes", and
			// the second split part, "data/a.bytes", is opened relative to the assets root.
			resName = resName.replace("assets/", "|");
			System.out.println(resName);
			String[] nameString = resName.split("\\|");
			System.out.println(nameString[1]);
			InputStream inputStream = this.getAssets().open(nameString[1]);
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			inputStream.close();
			return buffer;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Returns null when the asset cannot be opened or read.
			return null;
		}
	}
	
	public static String getStringMetaData(Context context, String key, String defaultValue)
	{
		String value = null;
		try
		{
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Any failure, including an app with no meta-data bundle, falls back to defaultValue.
			// A key that is absent or not a string does the same.
			value = appInfo.metaData.getString(key);
			if (value != null)
			{
				return value;
			}
		}
		catch (Exception e)
		{
		}
		
		return defaultValue;
	}
}
