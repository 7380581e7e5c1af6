/*
 * Keeps process-wide mutable static fields for the registration id, device id and email, all
 * starting empty, plus a notification id.
 */
package com.evlatec.wematchap.global;

/******************************************************************
 * 
 * 通信以外のテンポラリ利用可能な変数
 * 
 ******************************************************************/
public class Variables {

    public static String gGCM_regId = "";
    public static String deviceID = "";
    public static String email = "";
    
    // notify
	public static int NOTIFICATION_ID = 1859;

}
