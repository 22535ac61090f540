/*
 * Holds the method names that Java passes to UnitySendMessage on the "Game" object. Each value
 * must match a Unity script method name exactly, because Unity resolves the method from this
 * string.
 */
package com.calbevo.mwzx;

public class PlatformResponseCode
{
	public final static String Login_OK = "loginSuccess";
	public final static String Login_Fail = "loginFail";
	public final static String Login_Auto = "loginAuto";
	public final static String Logout_OK = "logoutSuccess";
	public final static String Pay_Success = "paySuccess";
	public final static String Pay_Fail = "payFail";
	public final static String Exit_OK = "exitGame";
	public final static String SwitchAccount_OK = "onSwitchAccountSuccess";
	public final static String RealName_Success = "RealNameSuccess";
	public final static String RealName_Fail = "RealNameFail";
	public final static String RealName_Cancel = "RealNameCancel";
	public final static String LowMem = "lowMem";
}
