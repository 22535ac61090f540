/*
 * Relays SDK outcome callbacks to Unity. Each login, pay, logout and exit callback that has a body
 * sends one string to the "Game" object, and the PlatformResponseCode constant it picks names the
 * script method to call. The logout and exit failure callbacks send nothing.
 */
package com.calbevo.mwzx;

import com.melrodor.sdk.ICC_SDKHelper;
import com.unity3d.player.UnityPlayer;

public class MainSDKHelper extends ICC_SDKHelper
{	
	@Override
	public void onLoginSuccess(String supId, String accountId)
	{
		System.out.println(accountId);
		SendUnityMessage(PlatformResponseCode.Login_OK, accountId);
	}
	
	@Override
	public void onLoginFail(String supId, int errorCode, String errorMsg)
	{
		SendUnityMessage(PlatformResponseCode.Login_Fail, errorMsg);
	}
	
	@Override
	public void onLoginCancel(String supId)
	{
		// A cancel reuses the loginFail method and passes supId as the message, so Unity gets the
		// same call for a failure and a cancel.
		SendUnityMessage(PlatformResponseCode.Login_Fail, supId);
	}
	
	@Override
	public void onPaySuccess(String supId, String payInfo, String transactionId)
	{
		SendUnityMessage(PlatformResponseCode.Pay_Success, transactionId);
	}
	
	@Override
	public void onPayFail(String supId, int errorCode, String errorMsg)
	{
		System.out.println("onPayFail");
		SendUnityMessage(PlatformResponseCode.Pay_Fail, errorMsg);
	}
	
	@Override
	public void onPayCancel(String supId)
	{
		System.out.println("onPayFail");
		// As with login, a pay cancel goes to payFail, carrying supId instead of an error message.
		SendUnityMessage(PlatformResponseCode.Pay_Fail, supId);
	}
	
	@Override
	public void onLogoutSuccess(String supId)
	{
		SendUnityMessage(PlatformResponseCode.Logout_OK, supId);
	}
	
	@Override
	public void onLogoutFail(String supId, int errorCode, String errorMsg)
	{
	}
	
	@Override
	public void onExitSuccess(String supId)
	{
		SendUnityMessage(PlatformResponseCode.Exit_OK, supId);
		// The process is terminated right after the exitGame message is sent.
		System.exit(0);
	}
	
	@Override
	public void onExitFail(String supId, int errorCode, String errorMsg)
	{
	}
	
	private void SendUnityMessage(String method, String msg)
	{
		// Unity looks up the method by name on the object named "Game", so the method string must
		// exactly match a script method there.
		UnityPlayer.UnitySendMessage("Game", method, msg);
	}
}
