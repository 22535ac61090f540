/*
 * Integer request codes, three for purchase flows and one for login, kept together.
 */
package com.melrodor.sdk.listener;

public class Constants {

    public static final int REQ_CODE_BUYWITHPRICE = 4001;

    public static final int REQ_CODE_BUY = 4002;

    public static final int REQ_CODE_BUYWITHPRICE_CONTINUE = 4005;

    public static final int REQ_CODE_LOGIN = 2001;

}
